/*
 * Callback run when the combo ends. It removes the combo dialog and clears the board's busy flag,
 * then adds a step named "CESA" holding refill then check to the root step, followed by the finish
 * step. It takes the same path as the colour-bomb bonus listener does when that listener finds no
 * candidate.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.dialog2.ComboDialog;
import com.evvebex.g.cf.data.step.Step;
import per.sunmes.lesrb.callback.Callback;

final class ComboEndCallback implements Callback {
   private BoardScreen board;
   private ComboDialog combo;

   ComboEndCallback(BoardScreen board, ComboDialog combo) {
      this.board = board;
      this.combo = combo;
   }

   @Override
   public final void onResult(Object source) {
      this.combo.remove();
      this.board.busy = false;
      this.board.step = new Step("CESA");
      this.board.rootStep.addChild(this.board.step);
      this.board.step.addChild(this.board.createRefillStep());
      this.board.step.addChild(this.board.createCheckStep());
      this.board.rootStep.addChild(this.board.createFinishStep());
   }
}
