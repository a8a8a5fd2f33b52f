/*
 * Fires every ice cream that sits under a shown arrow, then sends each cleared bread group flying
 * off the top of the board with a shadow trailing it. The board's doomed list is emptied first.
 * The grid is scanned row by row, and then the breads list is walked, with cleared entries removed
 * along the way. If any ice cream was activated, the chain goes on to the fall step; otherwise it
 * returns to idle.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.game.view.ActorProxy;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.element.IceCreamElement;
import com.evvebex.g.cf.board.element.BreadGroupActor;
import com.evvebex.g.cf.data.step.OneShotStep;
import com.evvebex.g.cf.data.types.ElemType;

final class ArrowStep extends OneShotStep {
   private BoardScreen board;

   ArrowStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      // Starts this pass with an empty doomed list.
      this.board.doomed.clear();
      int iceCreamFound = 0;

      for(int row = 0; row < this.board.rows; ++row) {
         for(int col = 0; col < this.board.cols; ++col) {
            GridCell cell = this.board.grid[col][row];
            if(cell != null && cell.isArrowShown() && cell.getElement() != null) {
               Element element = cell.getElement();
               if(element.getType() == ElemType.Icecreams) {
                  BoardScreen.activateIceCream(this.board, ((IceCreamElement)element));
                  // Works as a flag that chooses the fall step over the idle step at the end.
                  iceCreamFound = 1;
               }
            }
         }
      }

      for(int i = 0; i < this.board.breads.size; ++i) {
         BreadGroupActor bread = this.board.breads.get(i);
         if(bread.isCleared()) {
            // The bread rises to the board's top edge at 400 units per second. For example, a
            // bread at y 200 on a board 1000 high travels 800 units in 2 seconds.
            float distance = this.board.getHeight() - bread.getY();
            float duration = distance / 400f;
            // A black copy at 70% opacity dips 40 units while the bread swells, then follows it up
            // and is removed.
            ActorProxy shadow = new ActorProxy(bread);
            shadow.setColor(Color.BLACK);
            shadow.getColor().a = 0.7f;
            this.board.elementLayer.addActor(shadow);
            shadow.setPosition(bread.getX(), bread.getY());
            shadow.addAction(Actions.sequence(Actions.moveBy(0,-40,0.8f), Actions.moveBy(0, distance, duration), Actions.removeActor()));
            // Adding the bread again puts it last in the layer, so it draws above the shadow. The
            // bottom origin makes the 0.2 scale-up grow upward.
            this.board.elementLayer.addActor(bread);
            bread.setOrigin(Align.bottom);
            bread.addAction(Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.8f), Actions.moveBy(0, distance, duration), Actions.removeActor()));
            BoardScreen.addCollected(this.board, BreadGroupActor.getTargetId(), 1);
            // Removal shifts the later entries down, so the index steps back to avoid skipping the
            // next bread.
            this.board.breads.removeIndex(i);
            --i;
         }
      }

      if(iceCreamFound != 0) {
         this.setNext(this.board.getFallStep());
      }
      else {
         this.setNext(this.board.getIdleStep());
      }
   }
}
