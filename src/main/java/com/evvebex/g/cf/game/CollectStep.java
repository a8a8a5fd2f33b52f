/*
 * Tries to collect every matched element, then clears the matched list and each cell's element
 * list before continuing to a fall or back to idle.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.game.res.AssetPaths;
import com.evvebex.g.cf.data.step.OneShotStep;
import per.sunmes.lesrb.core.AudioManager;

final class CollectStep extends OneShotStep {
   private BoardScreen board;

   CollectStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      boolean collected = false;

      for(Element element : this.board.matched) {
         if(BoardScreen.tryCollect(this.board, element)) {
            collected = true;
         }
      }

      this.board.matched.clear();

      for(GridCell cell : this.board.cellList) {
         cell.getElements().clear();
      }

      // Each collecting pass raises the combo. The sound index is capped at 4, so combos of five
      // or more reuse the last sound.
      if(collected) {
         this.setNext(this.board.getFallStep());
         this.board.combo++;
         AudioManager.playSound(AssetPaths.comboSounds[Math.min(4, this.board.combo - 1)]);
      }
      else {
         this.setNext(this.board.getIdleStep());
      }
   }
}
