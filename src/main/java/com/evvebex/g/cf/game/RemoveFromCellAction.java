/*
 * Takes its payload element out of its cell, but only while it is still that cell's element. It
 * then drops the element from the board's removing list.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.Element;
import per.sunmes.lesrb.action.CallAction;

final class RemoveFromCellAction extends CallAction {
   private BoardScreen board;

   RemoveFromCellAction(BoardScreen board, Object payload) {
      super(payload);
      this.board = board;
   }

   @Override
   public void invoke() {
      Element element = (Element)this.payload;
      if(element.getCell().getElement() == element) {
         BoardScreen.removeElement(this.board, element, false);
      }

      this.board.removing.removeValue(element, true);
   }
}
