/*
 * Removes pending elements from the board a few at a time, passing through the fall step until
 * none are left.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.data.step.OneShotStep;

final class CollapseStep extends OneShotStep {
   private BoardScreen board;

   CollapseStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      // Drops stale entries whose element no longer sits in its own cell and deactivates each one.
      // The index steps back after each removal.
      for(int i = 0; i < this.board.pendingElements.size; ++i) {
         Element element = this.board.pendingElements.get(i);
         if(element.getCell() == null || element.getCell().getElement() != element) {
            this.board.pendingElements.removeIndex(i).deactivate();
            --i;
         }
      }

      if(this.board.pendingElements.size > 0) {
         // In fast mode up to five are removed per pass; otherwise one. For example, seven pending
         // gives five now and two next time. With none pending, no next step is set.
         int remaining = 5;
         if(this.board.fast) {
            for(; this.board.pendingElements.size > 0 && remaining-- > 0; this.board.pendingElements.removeIndex(0).deactivate()) {
               BoardScreen.removeElement(this.board, this.board.pendingElements.get(0), true);
            }
         }
         else {
            BoardScreen.removeElement(this.board, this.board.pendingElements.get(0), true);
            this.board.pendingElements.removeIndex(0).deactivate();
         }

         this.setNext(this.board.getFallStep());
      }
   }
}
