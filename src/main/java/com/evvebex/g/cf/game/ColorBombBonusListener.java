/*
 * When the combo finishes, this listener hides the combo dialog, clears the board's busy flag and
 * collects every Color-type element that has no bomb type yet. With no candidates it removes the
 * dialog and queues the follow-up steps straight away. Otherwise it picks one candidate at random
 * and flies a star image from the dialog's anchor to that cell's centre. Only when that animation
 * ends does the candidate become a horizontal or vertical bomb and the same follow-up steps get
 * queued. In both branches the root step first gets a step named "CESA" holding refill then check,
 * and then the finish step.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.dialog2.ComboDialog;
import com.evvebex.g.cf.data.step.Step;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.util.RandomUtil;
import per.sunmes.lesrb.util.ViewHelper;

final class ColorBombBonusListener implements GameListener {
   final BoardScreen board;
   final ComboDialog combo;

   ColorBombBonusListener(BoardScreen board, ComboDialog combo) {
      this.board = board;
      this.combo = combo;
   }

   @Override
   public final void onFinished() {
      // A zero alpha hides the dialog at once, but it stays attached until remove() is called.
      this.combo.getColor().a = 0.0F;
      this.board.busy = false;
      Array candidates = new Array();

      for(int row = 0; row < this.board.rows; ++row) {
         for(int col = 0; col < this.board.cols; ++col) {
            GridCell cell = this.board.grid[col][row];
            if (cell != null && cell.getElement() != null && cell.getElement().getType() == ElemType.Color) {
               ColorBombElement element = (ColorBombElement)cell.getElement();
               // Only elements with a null bomb type qualify, so an element that is already a bomb
               // is not chosen again.
               if (element.getBombType() == null) {
                  candidates.add(element);
               }
            }
         }
      }

      // With no candidates there is nothing to animate, so the dialog goes and the steps are
      // queued immediately.
      if (candidates.size <= 0) {
         this.combo.remove();
         this.board.step = new Step("CESA");
         this.board.rootStep.addChild(this.board.step);
         this.board.step.addChild(this.board.createRefillStep());
         this.board.step.addChild(this.board.createCheckStep());
         this.board.rootStep.addChild(this.board.createFinishStep());
      } else {
         final ColorBombElement chosen = (ColorBombElement)candidates.get(RandomUtil.randomIndex(candidates.size));
         GridCell chosenCell = chosen.getCell();
         // The fall step goes onto the root step now, ahead of the steps that the star's callback
         // adds later.
         this.board.rootStep.addChild(this.board.getFallStep());
         Image star = ViewHelper.createImage("dialog/xingxin1.png");
         this.board.effectLayer.addActor(star);
         star.setOrigin(Align.center);
         // Raises the star above other actors so the flight is not drawn underneath the board.
         BoardScreen.bringToFront(this.board, new Actor[]{star});
         star.setPosition(this.combo.getAnchorX(), this.combo.getAnchorY());
         // Centres the star on the cell, using cell position plus half the cell size minus half
         // the star size. For example, a cell at x=100 and 80 wide with a 40-wide star gives
         // 100+40-20=120.
         float destinationX = chosenCell.getX() + chosenCell.getWidth() / 2.0F - star.getWidth() / 2.0F;
         float cellY = chosenCell.getY();
         float destinationY = cellY + chosenCell.getHeight() / 2.0F - star.getHeight() / 2.0F;
         Vector2 destination = new Vector2(destinationX, destinationY);
         // Converts the board-actor local point to stage coordinates in place, so destination now
         // holds stage values.
         this.board.boardActor.localToStageCoordinates(destination);
         final ColorBombBonusListener listener = this;
         // The star moves for 0.2s, then scales to 3x while fading out over 0.19s, then runs the
         // callback and finally removes itself.
         star.addAction(Actions.sequence(Actions.moveTo(destination.x, destination.y, 0.2F), Actions.parallel(Actions.scaleTo(3.0F, 3.0F, 0.2F), Actions.fadeOut(0.19F)), new CallAction() {
            @Override
            public final void invoke() {
               listener.combo.remove();
               // A random index of 1 gives Horizon; anything else gives Vertical.
               chosen.setBombType(RandomUtil.randomIndex(2) == 1 ? ElemColorBombType.Horizon : ElemColorBombType.Vertical);
               listener.board.step = new Step("CESA");
               listener.board.rootStep.addChild(listener.board.step);
               listener.board.step.addChild(listener.board.createRefillStep());
               listener.board.step.addChild(listener.board.createCheckStep());
               listener.board.rootStep.addChild(listener.board.createFinishStep());
            }
         }, Actions.removeActor()));
      }

   }
}
