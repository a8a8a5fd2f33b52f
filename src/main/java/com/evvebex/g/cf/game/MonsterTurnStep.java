/*
 * Runs the monsters' turn. When monstersAwake is set, it clears the flag and wakes every monster
 * on the grid, marking each one for removal. Otherwise it picks one random activatable monster and
 * animates a copy jumping from it onto a random jump target. The copy squashes, spins, arcs over,
 * lands, pushes the target's element up and out, takes that cell, wakes and is marked for removal.
 * Only the jump path sets the fall step as next.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.element.MonsterActor;
import com.evvebex.g.cf.data.step.OneShotStep;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.util.RandomUtil;

final class MonsterTurnStep extends OneShotStep {
   final BoardScreen board;

   MonsterTurnStep(BoardScreen board, String tag) {
      super(tag);
      this.board = board;
   }

   @Override
   public void onStart() {
      if(this.board.monstersAwake) {
         // The flag is cleared at once, so the next turn takes the jump path unless something sets
         // it again.
         this.board.monstersAwake = false;

         for(int row = 0; row < this.board.rows; ++row) {
            for(int col = 0; col < this.board.cols; ++col) {
               GridCell cell = this.board.grid[col][row];
               if(cell != null && cell.getElement() != null && cell.getElement().getType() == ElemType.Monster) {
                  MonsterActor monster = (MonsterActor)cell.getElement();
                  monster.wakeUp();
                  BoardScreen.markForRemoval(this.board, monster);
               }
            }
         }
      }
      else {
         // Holds the monsters that isActivatable accepts. If there are none, no jump happens and
         // no next step is set.
         Array candidates = new Array();

         for(int row = 0; row < this.board.rows; ++row) {
            for(int col = 0; col < this.board.cols; ++col) {
               GridCell cell = this.board.grid[col][row];
               if(cell != null && cell.getElement() != null && cell.getElement().getType() == ElemType.Monster) {
                  MonsterActor monster = (MonsterActor)cell.getElement();
                  if(BoardScreen.isActivatable(monster)) {
                     candidates.add(monster);
                  }
               }
            }
         }

         if(candidates.size > 0) {
            MonsterActor source = (MonsterActor)candidates.get(RandomUtil.randomIndex(candidates.size));
            // The target cell is picked at random from the source's jump targets, which must
            // be non-empty.
            GridCell targetCell = source.getJumpTargets().get(RandomUtil.randomIndex(source.getJumpTargets().size));
            // A new actor makes the jump while the source is hidden. The source reappears after
            // the squash and stretch, so the copy is the monster that arrives.
            MonsterActor jumper = new MonsterActor();
            jumper.setOrigin(Align.bottom);
            this.board.elementLayer.addActor(jumper);
            jumper.setPosition(source.getX(), source.getY());
            source.setVisible(false);
            // The copy squashes to 1.25 by 0.55, then stretches to 0.9 by 1.1, each over 0.15
            // seconds, before the callback below.
            jumper.addAction(Actions.sequence(Actions.scaleTo(1.25f, 0.55f, 0.15f), Actions.scaleTo(0.9f, 1.1f, 0.15f), new CallAction(source) {
               @Override
               public void invoke() {
                  ((Actor)this.payload).setVisible(true);
                  // The source is shown again, and the centre origin lets the endless spin turn
                  // the copy in place while it shrinks, flies to the target's centre and rises 120
                  // units.
                  jumper.setOrigin(Align.center);
                  jumper.addAction(Actions.repeat(-1, Actions.rotateBy(-360.0f, 0.2f)));
               }
            }, Actions.scaleTo(0.3f, 0.3f, 0.15f), Actions.parallel(Actions.moveToAligned(targetCell.getX() + targetCell.getWidth() / 2.0f, targetCell.getY() + targetCell.getHeight() / 2.0f, 1, 0.2f), Actions.scaleTo(0.6f, 0.6f, 0.2f)), Actions.moveBy(0.0f, 120.0f, 0.2f, Interpolation.sineOut), new CallAction() {
               @Override
               public void invoke() {
                  // Runs when the rise ends. The spin is cleared, the rotation reset, and the
                  // origin put back to the bottom, so the copy drops 120 units and its landing
                  // squash rests on the cell.
                  jumper.clearActions();
                  jumper.setOrigin(Align.bottom);
                  jumper.setRotation(0.0f);
                  jumper.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.moveBy(0.0f, -120.0f, 0.2f, Interpolation.sineIn), Actions.scaleTo(1.1f, 0.9f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f), new CallAction() {
                     @Override
                     public void invoke() {
                        // On landing, the cell's current element moves to the back of the element
                        // layer, floats up 150 units while fading, and is removed. The jumper then
                        // takes its cell on the item layer.
                        Element replaced = targetCell.getElement();
                        board.elementLayer.addActor(replaced);
                        replaced.setZIndex(0);
                        replaced.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0f, 150.0f, 0.4f), Actions.fadeOut(0.39f)), Actions.removeActor()));
                        BoardScreen.spawnEffects(board, replaced);
                        targetCell.setElement(jumper);
                        board.itemLayer.addActor(jumper);
                        BoardScreen.markForRemoval(board, jumper);
                        jumper.wakeUp();
                        AudioManager.playSound("mfx/sound_clear_move_stone.mp3");
                     }
                  }));
               }
            }));
            BoardScreen.spawnEffects(this.board, jumper);
            // Set at once, while the jump keeps playing out through its actions.
            this.setNext(this.board.getFallStep());
         }
      }
   }
}
