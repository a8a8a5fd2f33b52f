/*
 * Prepares the board, then clears its marks, and then hands control to whatever next step the
 * board picks.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.data.step.OneShotStep;

final class PrepareStep extends OneShotStep {
   private BoardScreen board;

   PrepareStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      BoardScreen.prepareBoard(this.board);
      BoardScreen.clearMarks(this.board);
      this.setNext(BoardScreen.getNextStep(this.board));
   }
}
