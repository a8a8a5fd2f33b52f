/*
 * Per-frame action that keeps its target actor centred on a followed super-candy actor. Once that
 * actor has no parent, it replaces the target's actions with a 0.4-second scale-to-3x and fade-out
 * that removes the target.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.cf.element.SuperCandyActor;
import per.sunmes.lesrb.action.CallAction;

final class FollowActorAction extends CallAction {
   FollowActorAction(BoardScreen board, Object payload) {
      super(payload);
   }

   @Override
   public final boolean act(float delta) {
      // A null payload means following has already ended, so the action reports itself finished.
      if (this.payload == null) {
         return true;
      } else {
         SuperCandyActor followed = (SuperCandyActor)this.payload;
         if (followed.getParent() == null) {
            // Clearing first drops every other action on the target, so only the fade-out sequence
            // plays.
            this.target.clearActions();
            this.target.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(3.0F, 3.0F, 0.4F), Actions.fadeOut(0.4F)), Actions.removeActor()));
            this.payload = null;
            return true;
         } else {
            this.target.setPosition(followed.getX() + followed.getWidth() / 2.0F, followed.getY() + followed.getHeight() / 2.0F, Align.center);
            // Returning false keeps the action running, so the position is updated again next
            // frame.
            return false;
         }
      }
   }
}
