/*
 * Builds the chapter map: a vertical scroll pane holding four chapter icons that alternate left
 * and right of centre and drift gently. The first chapter is always open. Chapters two and three
 * open once the last level of the chapter before them has stars, and chapter four always shows as
 * coming soon. Tapping an open chapter stores its number in GameState, opens level selection and
 * saves the scroll offset, which the next build of this screen restores. The back button and
 * onBack both return to the menu.
 */
package com.evvebex.g.cf.game;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static per.sunmes.lesrb.util.RandomUtil.randomFloat;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import com.evvebex.game.data.GameFlags;
import com.evvebex.game.data.GameState;

import per.sunmes.lesrb.actor.AdScene;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class MapScreen extends AdScene {

    /**
     * Both arrays are indexed by stage. Entry 0 is the same image in each because stage one is
     * never locked.
     */
    private static String
            unlockedIcons[] = new String[]{
            "dialog/tangguowu1.png",
            "dialog/tangguowu2.png",
            "dialog/tangguowu3.png",
            "dialog/tangguowu4.png",
    },
            lockedIcons[] = new String[]{
                    "dialog/tangguowu1.png",
                    "dialog/tangguowu2-suo.png",
                    "dialog/tangguowu3-suo.png",
                    "dialog/tangguowu4-suo.png",
            };

    /**
     * Builds an endless loop of six random moves within 3 pixels of the centre point, each taking
     * 1.5 to 2 seconds, followed by a move back to the exact point so drift never accumulates. The
     * random values are drawn once, so every pass of the loop follows the same path.
     */
    private static Action createWobble(final float x, final float y) {
        return repeat(-1, sequence(
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(randomFloat(x - 3, x + 3), randomFloat(y - 3, y + 3), Align.center, randomFloat(1.5f, 2.0f)),
                moveToAligned(x, y, Align.center, randomFloat(1.5f, 2.0f))
        ));
    }

    private Group content;
    ScrollPane scrollPane;

    @Override
    protected final boolean onBack() {
        PopupManager.showWithFade(new MenuScreen());
        return false;
    }

    @Override
    public final void dispose() {

    }

    @Override
    public final void onCreateContent() {
        offersGift = true;
        Image bg = ViewHelper.createImage("xpic/xuanguan-bg.png");
        addActor(bg);
        ViewHelper.fillScreen(bg);

        // Content spans the full stage width and only scrolls vertically. Its height grows as
        // icons are added.
        content = ViewHelper.createUntransformedGroup();
        scrollPane = new ScrollPane(content);
        addActor(scrollPane);
        ViewHelper.fitToStage(scrollPane);
        scrollPane.setScrollingDisabled(true, false);
        content.setWidth(getWidth());

        for (int i = 0; i < 4; i++) {
            // The icon centres go 160 pixels left, then right, of the screen centre. Their y
            // values are 400, 700, 1000 and 1300 for i = 0 to 3.
            final float x = i % 2 == 0 ? -160 : 160, y = (i + 1) * 300 + 100;

            int level = i + 1;
            // every later stage is checked against level 48 * (stage - 1)
            boolean unlocked = (i == 0 ? true : android.support.graphics.drawable.GameUtils.Helpers.getLevelStars((level - 1) * 48) > 0);
            boolean locked = !unlocked;
            // Stage four is forced locked whatever the stars say.
            locked |= i == 3;

            Image img = ViewHelper.createImage(locked ? lockedIcons[i] : unlockedIcons[i]);
            content.addActor(img);
            img.setPosition(x + getWidth() / 2, y, Align.center);
            // Icons sit at z-index 1, above the decorations at 0.
            img.setZIndex(1);
            img.addAction(createWobble(x + getWidth() / 2, y));

            // Decorations are placed 150 pixels below each icon from the second stage on, then
            // shifted by a fixed per-stage offset.
            if (i > 0) {
                final Image dec;
                if (i % 2 == 0) dec = ViewHelper.createImage("dialog/piaofu1.png");
                else dec = ViewHelper.createImage("dialog/piaofu2.png");
                content.addActor(dec);
                dec.setZIndex(0);
                dec.setPosition(getWidth() / 2f, y - 150, Align.center);
                switch (i) {
                    case 1: {
                        dec.moveBy(90, -120);
                        break;
                    }
                    case 2: {
                        dec.moveBy(-80, -20);
                        break;
                    }
                    case 3: {
                        dec.moveBy(80, -60);
                        break;
                    }
                }

                ViewHelper.disableTouch(dec);
                // The wobble centre is read after moveBy, so the decoration drifts around its
                // shifted spot.
                dec.addAction(createWobble(dec.getX() + dec.getWidth() / 2, dec.getY() + dec.getHeight() / 2));
            }


            // The last icon sets the final height: its top edge plus a 50-pixel margin.
            content.setHeight(img.getY() + img.getHeight() + 50);

            // Stage four and locked stages get no listener, so tapping them does nothing.
            if (i == 3) {
                img.setDrawable(ViewHelper.createDrawable("dialog/comingsoon-suo.png"));
            } else if (!locked) {
                // The user object carries the 1-based chapter number, which the callback reads
                // back as level.
                img.setUserObject(i + 1);
                img.addListener(new PressListener(new Callback<Actor>() {
                    @Override
                    public void onResult(Actor a) {
                        Integer level = (Integer) a.getUserObject();
                        GameFlags.resumeGame = false;
                        GameState.chapter = level;
                        PopupManager.showWithFade(new LevelSelectScreen());

                        SaveManager.getSaveData().putDouble("bigMapLastY", scrollPane.getScrollY());
                        SaveManager.save();
                    }
                }));
            }
        }
        // Layout is needed before setScrollY so the pane knows the content height and its maximum
        // scroll.
        scrollPane.layout();

        Image cloud = ViewHelper.createImage("xpic/cloud1.png");
        addActor(cloud);
        ViewHelper.disableTouch(cloud);
        cloud.setWidth(getWidth());
        // The cloud pulses wider and shorter about its bottom edge and back, over 1.5 seconds each
        // way.
        cloud.setOrigin(Align.bottom);
        cloud.addAction(repeat(-1, sequence(scaleTo(1.05f, 0.95f, 1.5f), scaleTo(1, 1, 1.5f))));

        Image fanhui = ViewHelper.createImage("dialog/fanhui-anniu.png");
        addActor(fanhui);
        fanhui.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object v) {
                onBack();
            }
        }));
        fanhui.setPosition(35, getHeight() - 25, Align.topLeft);


        AdManager.refreshAds();
        AudioManager.playMusic("mfx/candyMainBgm_1.mp3");

        // With no saved offset, the content height is used; the pane clamps this to the maximum
        // scroll, which shows the bottom, where stage one sits. updateVisualScroll then jumps
        // there without animating.
        float y = SaveManager.getSaveData().getFloat("bigMapLastY", content.getHeight());
        scrollPane.setScrollY(y);
        scrollPane.updateVisualScroll();

    }
}
