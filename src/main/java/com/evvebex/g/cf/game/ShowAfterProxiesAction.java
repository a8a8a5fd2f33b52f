/*
 * Waits until both proxies have no actions left, then removes both and shows its target. It
 * reports done only at that point.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.evvebex.game.view.ActorProxy;

final class ShowAfterProxiesAction extends Action {
   private ActorProxy first;
   private ActorProxy second;

   ShowAfterProxiesAction(BoardScreen board, ActorProxy first, ActorProxy second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public boolean act(float delta) {
      // Checked on each act call. While either proxy still has actions, the target stays hidden.
      if(this.first.hasActions() || this.second.hasActions()) {
         return false;
      }
      else {
         this.first.remove();
         this.second.remove();
         this.target.setVisible(true);
         return true;
      }
   }
}
