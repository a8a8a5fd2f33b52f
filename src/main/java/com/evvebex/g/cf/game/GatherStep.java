/*
 * Adds the board's current matches to the matched list, skipping duplicates, and loops through the
 * after-match step while new matches appear.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.data.step.ActorActionStep;
import com.evvebex.g.cf.data.step.OneShotStep;

final class GatherStep extends OneShotStep {
   private BoardScreen board;

   GatherStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      Array<Element> matches = BoardScreen.collectMatches(this.board);

      for(Element element : matches) {
         if(!this.board.matched.contains(element, true)) {
            this.board.matched.add(element);
         }
      }

      // When no matches are found, each matched element gets its collected handling. The next step
      // then waits on the actions of a copy of the matched list.
      if(matches.size > 0) {
         this.setNext(BoardScreen.getAfterMatchStep(this.board));
      }
      else {
         for(Element element : this.board.matched) {
            BoardScreen.onElementCollected(this.board, element);
         }

         this.setNext(new ActorActionStep(new Array(this.board.matched)));
      }
   }
}
