/*
 * Counts one collected item on the board when this callback runs, taking the item type from its
 * Integer payload.
 */
package com.evvebex.g.cf.game;

import per.sunmes.lesrb.action.CallAction;

final class AddCollectedAction extends CallAction {
   private BoardScreen board;

   AddCollectedAction(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public void invoke() {
      int type = (Integer)this.payload;
      BoardScreen.addCollected(this.board, type, 1);
   }
}
