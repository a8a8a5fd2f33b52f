/*
 * Level-selection screen for the current chapter. It builds a background, a gently pulsing cloud,
 * a back button and a paged carousel of level icons, with 12 icons per page laid out in a 3-by-4
 * grid. Each icon's image reflects whether the level is locked and how many stars it has earned.
 * Unlocked icons carry their in-chapter number as their user object, and pressing one enters that
 * level. Entering a level writes global game state before a new board screen opens; going back
 * opens the map screen.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import com.evvebex.g.cf.dialog.PageCarousel;
import com.evvebex.game.data.GameFlags;
import com.evvebex.game.data.GameState;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.game.res.AssetPaths;
import per.sunmes.lesrb.actor.AdScene;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class LevelSelectScreen extends AdScene {
   private PageCarousel pageCarousel;

   /**
    * Stores both the global level id and the in-chapter number, which the new board screen created
    * next can read.
    */
   protected final void enterLevel(final Integer shown) {
      GameFlags.levelFlag = false;
      GameState.levelId = levelIdFor(shown.intValue());
      GameState.shownLevel = shown;
      System.out.println("LEVEL_ID:" + GameState.levelId + "// show:" + shown);
      PopupManager.showWithFade(new BoardScreen());
   }

   private static int levelIdFor(int shown) {
      // Each chapter holds 48 levels, so chapter 2 with shown level 5 gives (2-1)*48+5=53.
      return (GameState.chapter - 1) * 48 + shown;
   }

   @Override
   protected final boolean onBack() {
      PopupManager.showWithFade(new MapScreen());
      return false;
   }

   @Override
   public final void dispose() {
   }

   @Override
   public final void onCreateContent() {
      // Sets the inherited gift flag for this screen.
      this.offersGift = true;
      Image image = ViewHelper.createImage("xpic/xuanguan-bg.png");
      this.addActor(image);
      ViewHelper.fitToStage(image);
      image = ViewHelper.createImage("xpic/cloud1.png");
      this.addActor(image);
      ViewHelper.disableTouch(image);
      image.setWidth(this.getWidth());
      image.setOrigin(Align.bottom);
      // A repeat count of -1 loops forever, giving a 3-second squash-and-return cycle anchored at
      // the cloud's bottom edge.
      image.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.05F, 0.95F, 1.5F), Actions.scaleTo(1.0F, 1.0F, 1.5F))));
      image = ViewHelper.createImage("dialog/fanhui-anniu.png");
      this.addActor(image);
      image.addListener(new PressListener(new Callback() {
         @Override
         public final void onResult(Object source) {
            LevelSelectScreen.this.onBack();
         }
      }));
      image.setPosition(35.0F, this.getHeight() - 25.0F, Align.topLeft);
      this.pageCarousel = new PageCarousel();
      this.addActor(this.pageCarousel);
      this.pageCarousel.setZIndex(1);
      this.pageCarousel.setSpacing(this.getWidth());
      this.pageCarousel.getIndicatorRow().moveBy(0.0F, 120.0F);
      // Counts the levels in this chapter as all configured levels minus those of earlier
      // chapters, capped at 48. For example, 100 levels in chapter 3 gives min(48, 100-96)=4.
      int count = Math.min(48, ConfigLoader.getAll(LevelConfig.class).size() - (GameState.chapter - 1) * 48);
      // Ceiling division by 12, so 30 levels gives 2+1=3 pages and 24 gives exactly 2.
      int pages = count / 12 + (count % 12 == 0 ? 0 : 1);
      this.pageCarousel.setImageGap(-15.0F);

      for(int page = 0; page < pages; ++page) {
         PageCarousel carousel = this.pageCarousel;
         // Page index 1 covers levels 13 to 24, and the last page stops at count.
         int level = page * 12 + 1;
         int lastLevel = Math.min(count, level + 12 - 1);
         TextureRegion region = ViewHelper.loadRegion(AssetPaths.levelIcons[0]);
         // Cell and grid sizes all derive from the first icon region's size.
         float cellWidth = region.getRegionWidth() + 50.0F;
         float cellHeight = region.getRegionHeight() + 10.0F;
         float gridWidth = region.getRegionWidth() * 3 + 100.0F;
         // Four icon rows.
         float gridHeight = region.getRegionHeight() * 4 + 30.0F;
         Group group = new Group();
         group.setTransform(false);

         for(; level <= lastLevel; ++level) {
            // The slot is the position 0 to 11 within the page. rowIndex counts down from 3, so
            // slot 0 sits in the top row. For example, slot 7 gives column 1 and rowIndex 1.
            int slot = (level - 1) % 12;
            int column = slot % 3;
            int rowIndex = 3 - slot / 3;
            int levelId = levelIdFor(level);
            // A level is unlocked if it is the chapter's first global level, the previous level
            // has stars, or the level itself has stars.
            boolean unlocked = levelId == 1 || android.support.graphics.drawable.GameUtils.Helpers.getLevelStars(levelId - 1) > 0 || android.support.graphics.drawable.GameUtils.Helpers.getLevelStars(levelId) > 0;
            // The icon index is 0 when locked, 1 when unlocked without stars, and stars+1
            // otherwise, so 2 stars gives index 3.
            int iconIndex = 0;
            if (unlocked) {
               iconIndex = 1;
               if (android.support.graphics.drawable.GameUtils.Helpers.getLevelStars(levelId) > 0) {
                  iconIndex = android.support.graphics.drawable.GameUtils.Helpers.getLevelStars(levelId) + 1;
               }
            }

            Image button = ViewHelper.createImage(AssetPaths.levelIcons[iconIndex]);
            group.addActor(button);
            // Offsets by half the grid size to centre the grid on the group's origin, then lifts
            // it by 60.
            button.setPosition(column * cellWidth - gridWidth / 2.0F, rowIndex * cellHeight - gridHeight / 2.0F + 60.0F);
            if (unlocked) {
               Label label = android.support.graphics.drawable.GameUtils.Helpers.createSmallLabel();
               label.setText(String.valueOf(level));
               ViewHelper.disableTouch(label);
               group.addActor(label);
               label.setAlignment(Align.center);
               label.setPosition(button.getX() + button.getWidth() / 2.0F + 10.0F, button.getY() + button.getHeight() / 2.0F - 15.0F, Align.center);
               // The user object is the in-chapter number; enterLevel converts it back to a global
               // id.
               button.setUserObject(level);
               button.addListener(new PressListener(new Callback<Actor>() {
                  @Override
                  public final void onResult(Actor actor) {
                     LevelSelectScreen.this.enterLevel((Integer)actor.getUserObject());
                  }
               }));
            }
         }

         carousel.addPage(group);
      }

      // Every page is added before scrolling, so the carousel opens on the first page.
      this.pageCarousel.scrollToPage(0);
      AdManager.refreshAds();
      AudioManager.playMusic("mfx/candyMainBgm_1.mp3");
   }
}
