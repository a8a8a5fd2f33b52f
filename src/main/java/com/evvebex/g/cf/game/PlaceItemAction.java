/*
 * Moves its payload element onto the board's item layer and centres it on the given cell.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.utils.Align;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import per.sunmes.lesrb.action.CallAction;

final class PlaceItemAction extends CallAction {
   private BoardScreen board;
   private GridCell cell;

   PlaceItemAction(BoardScreen board, Object payload, GridCell cell) {
      super(payload);
      this.board = board;
      this.cell = cell;
   }

   @Override
   public void invoke() {
      Element element = (Element)this.payload;
      this.board.itemLayer.addActor(element);
      // The element is centre-aligned, so its middle sits at the cell's middle whatever the
      // element's size.
      element.setPosition(this.cell.getX() + this.cell.getWidth() / 2f, this.cell.getY() + this.cell.getHeight() / 2f, Align.center);
   }
}
