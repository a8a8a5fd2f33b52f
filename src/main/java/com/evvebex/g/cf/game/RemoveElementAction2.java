package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import per.sunmes.lesrb.action.CallAction;

/**
 * Removes the element from the board list, then clears it with the flag true.
 */
final class RemoveElementAction2 extends CallAction {
   private BoardScreen board;

   RemoveElementAction2(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public final void invoke() {
      Element element = (Element)this.payload;
      // Removal is by identity, so only this instance is dropped.
      this.board.elements.removeValue(element, true);
      BoardScreen.clearElement(this.board, element, true);
   }
}
