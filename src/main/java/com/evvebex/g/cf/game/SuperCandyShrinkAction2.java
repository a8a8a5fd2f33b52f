package com.evvebex.g.cf.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.SuperCandyActor;
import per.sunmes.lesrb.action.CallAction;

/**
 * Lifts a super candy to the board layer, drops it from the element list and clears its cell while
 * it shrinks out over 0.15 s.
 */
final class SuperCandyShrinkAction2 extends CallAction {
   private BoardScreen board;

   SuperCandyShrinkAction2(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public final void invoke() {
      SuperCandyActor candy = (SuperCandyActor)this.payload;
      this.board.boardLayer.addActor(candy);
      this.board.elements.removeValue(candy, true);
      candy.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.15F), Actions.removeActor()));
      // The cell is freed at once, not after the shrink, so the slot can be refilled during the
      // animation.
      candy.getCell().setElement((Element)null);
   }
}
