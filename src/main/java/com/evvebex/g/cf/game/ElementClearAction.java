/*
 * Action callback that clears its payload element from the board without the flag set, then always
 * tells the board the element was cleared.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import per.sunmes.lesrb.action.CallAction;

final class ElementClearAction extends CallAction {
   private BoardScreen board;

   ElementClearAction(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public final void invoke() {
      Element element = (Element)this.payload;
      // A cell that now holds a different element is left alone, but the cleared notification
      // still fires.
      if (element.getCell().getElement() == element) {
         BoardScreen.clearElement(this.board, element, false);
      }

      BoardScreen.onElementCleared(this.board, element);
   }
}
