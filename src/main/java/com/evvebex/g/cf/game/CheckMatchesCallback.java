/*
 * Callback that, on any result, has the board check its pending matches and ignores the source it
 * is given.
 */
package com.evvebex.g.cf.game;

import per.sunmes.lesrb.callback.Callback;

final class CheckMatchesCallback implements Callback {
   private BoardScreen board;

   CheckMatchesCallback(BoardScreen board) {
      this.board = board;
   }

   @Override
   public final void onResult(Object source) {
      this.board.checkPendingMatches();
   }
}
