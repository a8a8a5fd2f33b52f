/*
 * Shows its proxy and slides it vertically by offsetY over the board's move time less one sixtieth
 * of a second.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.game.view.ActorProxy;
import per.sunmes.lesrb.action.CallAction;

final class SlideProxyAction extends CallAction {
   private BoardScreen board;
   private float offsetY;
   private ActorProxy actor;

   SlideProxyAction(BoardScreen board, ActorProxy actor, float offsetY) {
      this.board = board;
      this.actor = actor;
      this.offsetY = offsetY;
   }

   @Override
   public void invoke() {
      this.actor.setVisible(true);
      // For example, a move time of 0.2 seconds gives a slide of about 0.183 seconds.
      this.actor.addAction(Actions.sequence(Actions.moveBy(0.0f, this.offsetY, this.board.moveTime - 0.016666668f)));
   }
}
