/*
 * Keeps its target centred on a super candy actor each frame while the candy still has a parent.
 * Once the candy has no parent, the target grows to triple size while fading out and is removed.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.cf.element.SuperCandyActor;
import per.sunmes.lesrb.action.CallAction;

final class FollowSuperCandyAction extends CallAction {
   FollowSuperCandyAction(BoardScreen board, Object payload) {
      super(payload);
   }

   @Override
   public boolean act(float delta) {
      // A null payload finishes at once. The payload is also set to null after the exit starts, so
      // any later call ends straight away.
      if(this.payload == null) {
         return true;
      }
      else {
         SuperCandyActor candy = (SuperCandyActor)this.payload;
         if(candy.getParent() == null) {
            // Clearing the target's actions first ends this follow, and the exit sequence plays in
            // its place.
            this.target.clearActions();
            this.target.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(3.0f, 3.0f, 0.4f), Actions.fadeOut(0.4f)), Actions.removeActor()));
            this.payload = null;
            return true;
         }
         else {
            this.target.setPosition(candy.getX() + candy.getWidth() / 2.0f, candy.getY() + candy.getHeight() / 2.0f, Align.center);
            return false;
         }
      }
   }
}
