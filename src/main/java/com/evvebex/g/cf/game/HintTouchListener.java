/*
 * Input listener that shows the board's hint on touch-down, but only while the watched group has
 * no running actions.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class HintTouchListener extends InputListener {
   private BoardScreen board;
   private Group group;

   HintTouchListener(BoardScreen board, Group group) {
      this.board = board;
      this.group = group;
   }

   @Override
   public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      // In scene2d, returning false leaves the touch unhandled, so this listener gets no drag or
      // touch-up events for it.
      if (this.group.hasActions()) {
         return false;
      } else {
         this.board.showHint();
         return true;
      }
   }
}
