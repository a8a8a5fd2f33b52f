/*
 * Takes the payload element out of its cell if the cell still holds it, then marks the element for
 * removal on the board either way.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import per.sunmes.lesrb.action.CallAction;

final class MarkRemovedAction extends CallAction {
   private BoardScreen board;

   MarkRemovedAction(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public void invoke() {
      Element element = (Element)this.payload;
      if(element.getCell().getElement() == element) {
         BoardScreen.removeElement(this.board, element, false);
      }

      BoardScreen.markForRemoval(this.board, element);
   }
}
