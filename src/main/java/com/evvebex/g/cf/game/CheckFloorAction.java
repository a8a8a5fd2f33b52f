/*
 * Runs the board's floor check once, when this callback action fires on its actor.
 */
package com.evvebex.g.cf.game;

import per.sunmes.lesrb.action.CallAction;

final class CheckFloorAction extends CallAction {
   private BoardScreen board;

   CheckFloorAction(BoardScreen board) {
      this.board = board;
   }

   @Override
   public void invoke() {
      BoardScreen.checkFloor(this.board);
   }
}
