/*
 * Plays the end-of-level bonus. Every color bomb that already has a bomb type, and every super
 * candy on the grid, fires at once. Then one star per remaining move, up to 15, flies from the
 * score label to a random plain color bomb, which gets a line direction and fires. Each departing
 * star lowers the move counter and updates the label. The chain that follows is idle, then
 * collapse, then a new check step.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.data.state.MoveCounter;
import com.evvebex.g.cf.data.step.OneShotStep;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.util.RandomUtil;
import per.sunmes.lesrb.util.ViewHelper;

final class EndBonusStep extends OneShotStep {
   final BoardScreen board;

   EndBonusStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      // Stars are capped at 15 even when more moves remain. With zero moves, no star is sent.
      int starCount = Math.min(MoveCounter.getCount(), 15);
      // The label's centre is taken in its parent's space and carried through stage space into the
      // effect layer, so the star starts over the label.
      Vector2 center = new Vector2(this.board.scoreLabel.getX() + this.board.scoreLabel.getWidth() / 2f, this.board.scoreLabel.getY() + this.board.scoreLabel.getHeight() / 2f);
      this.board.scoreLabel.getParent().localToStageCoordinates(center);
      this.board.effectLayer.stageToLocalCoordinates(center);
      // Color bombs without a bomb type are gathered here as targets for the stars.
      Array plainBombs = new Array();

      for(int row = 0; row < this.board.rows; ++row) {
         for(int col = 0; col < this.board.cols; ++col) {
            GridCell cell = this.board.grid[col][row];
            if (cell != null && cell.getElement() != null) {
               if (cell.getElement().getType() == ElemType.Color) {
                  ColorBombElement bomb = (ColorBombElement)cell.getElement();
                  if (bomb.getBombType() != null) {
                     BoardScreen.triggerBomb(this.board, bomb);
                  }
                  else {
                     plainBombs.add(bomb);
                  }
               }
               else if (cell.getElement().getType() == ElemType.SuperCandy) {
                  BoardScreen.triggerBomb(this.board, cell.getElement());
               }
            }
         }
      }

      // Builds the chain after this step: idle, then collapse, and a new check step appended at
      // the end of that chain.
      this.setNext(this.board.getIdleStep()).setNext(this.board.getCollapseStep()).getLast().setNext(this.board.createCheckStep());

      // The loop stops at the star cap or when the plain bombs run out. For example, five moves
      // and two plain bombs give two stars.
      for(int i = 0; i < starCount && plainBombs.size > 0; ++i) {
         Image image = ViewHelper.createImage("element/xiaoxingxing-texiao.png");
         this.board.effectLayer.addActor(image);
         image.setPosition(center.x, center.y, Align.center);
         image.setRotation(RandomUtil.randomFloat(0.0f, 360.0f));
         image.setOrigin(Align.center);
         image.setScale(3.0f);
         image.getColor().a = 0.0f;
         // The spin repeats without end, with each turn taking a random 0.2 to 0.4 seconds. The
         // sequence below then shrinks the star to 2 and flies it to its bomb in 0.4 seconds.
         image.addAction(Actions.repeat(-1, Actions.rotateBy(360.0f, RandomUtil.randomFloat(0.2f, 0.4f))));

         // Each star takes a distinct random plain bomb; no more stars leave once none is left.
         ColorBombElement bomb = (ColorBombElement)plainBombs.removeIndex(RandomUtil.randomIndex(plainBombs.size));
         // Stars leave 0.15 s apart; each takes one move off the counter when it sets off.
         image.addAction(Actions.sequence(Actions.delay(i * 0.15f), new CallAction() {
            @Override
            public void invoke() {
               // Runs as this star departs, so the label counts down one by one in step with the
               // stars.
               MoveCounter.add(-1);
               board.scoreLabel.setText(String.valueOf(MoveCounter.getCount()));
            }
         }, Actions.scaleTo(2.0f, 2.0f, 0.15f), Actions.moveToAligned(bomb.getX() + bomb.getWidth() / 2.0f, bomb.getY() + bomb.getHeight() / 2.0f, Align.center, 0.4f, Interpolation.sineIn), new CallAction(bomb) {
            @Override
            public void invoke() {
               // Runs when the star reaches its bomb. A flash grows to 1.5 while fading over about
               // 0.3 seconds, and the bomb gets a line direction before it fires.
               ColorBombElement element = (ColorBombElement)this.payload;
               Image flash = ViewHelper.createImage("element/guanghua-texiao.png");
               board.effectLayer.addActor(flash);
               flash.setPosition(element.getX() + element.getWidth() / 2.0f, element.getY() + element.getHeight() / 2.0f, Align.center);
               flash.setOrigin(Align.center);
               flash.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.fadeOut(0.29f)), Actions.removeActor()));
               // A randomIndex(2) result of 1 gives Horizon; any other result gives Vertical.
               element.setBombType(RandomUtil.randomIndex(2) == 1 ? ElemColorBombType.Horizon : ElemColorBombType.Vertical);
               BoardScreen.triggerBomb(board, element);
               AudioManager.playSound("mfx/sound_create.mp3");
            }
         },
                 Actions.fadeOut(0.2f), Actions.removeActor()));
         // Leaves a trail behind the star. The first sparkle appears after 0.01 seconds and then
         // one every 0.02 seconds, within 10 units of the star's centre and at a random scale,
         // each fading out over 0.3 seconds.
         image.addAction(new Action() {
            private float timer = 0.01f;

            @Override
            public boolean act(float delta) {
               this.timer -= delta;
               if (this.timer <= 0.0f) {
                  this.timer = 0.02f;
                  Image sparkle = ViewHelper.createImage("element/xiaoxingxing-texiao.png");
                  board.effectLayer.addActor(sparkle);
                  sparkle.setPosition(image.getX() + image.getWidth() / 2.0f + RandomUtil.randomFloat(-10.0f, 10.0f), image.getY() + image.getHeight() / 2.0f + RandomUtil.randomFloat(-10.0f, 10.0f), Align.center);
                  sparkle.setOrigin(Align.center);
                  sparkle.setScale(RandomUtil.randomFloat(0.5f, 1.2f));
                  sparkle.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
               }

               // Never reports done, so the trail keeps going until the star leaves the stage.
               return false;
            }
         });
         BoardScreen.spawnEffects(this.board, image);
      }
   }
}
