/*
 * Builds the main menu on an ad-capable base scene: a full-stage background with looping music, a
 * store link at the top left, music and sound toggles at the top right, the title, and a pulsing
 * play button that fades to the level map. Placement is relative, with each item positioned from
 * the stage size or from an earlier item's final position, so the order of creation matters.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import com.evvebex.g.cf.dialog.MusicToggle;
import com.evvebex.g.cf.dialog.SoundToggle;
import per.sunmes.lesrb.actor.HomeAdScene;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class MenuScreen extends HomeAdScene {

    @Override
    public final void onCreateContent() {
        // Set before calling super.onCreateContent so the base class's setup runs with it already
        // set.
        offersGift = true;
        super.onCreateContent();

        // 背景图
        Image bg = ViewHelper.createImage("xpic/beijing.png");
        addActor(bg);
        ViewHelper.fitToStage(bg);
        AudioManager.playMusic("mfx/candyMainBgm_1.mp3");

        // 更多游戏
        Image moreButton = ViewHelper.createImage("dialog/more.png");
        addActor(moreButton);
        moreButton.setPosition(0, getHeight(), Align.topLeft);
        moreButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object param) {
                AdManager.openStoreUrl();
            }
        }));

        // 音乐开关
        MusicToggle musicToggle = new MusicToggle();
        addActor(musicToggle);
        musicToggle.setPosition(getWidth() - 10,
                getHeight() - 10, Align.topRight);

        // 音效开关
        SoundToggle soundToggle = new SoundToggle();
        addActor(soundToggle);
        // The sound toggle's bottom-right corner goes 10 px left of the music toggle's bottom-left
        // corner, so their bottom edges line up; this needs the music toggle to be positioned
        // first.
        soundToggle.setPosition(musicToggle.getX() - 10,
                musicToggle.getY(), Align.bottomRight);

        // 标题
        Image gameName = ViewHelper.createImage("xpic/gameName.png");
        addActor(gameName);
        gameName.setPosition(getWidth() / 2, getHeight() - 100, Align.top);

        // 开始按钮
        Image playButton = ViewHelper.createImage("dialog/play.png");
        addActor(playButton);
        // After top-aligned placement, gameName.getY() is the title's bottom edge, so the play
        // button's top sits 195 px below the title.
        playButton.setPosition(getWidth() / 2, gameName.getY() - 195, Align.top);
        playButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object param) {
                PopupManager.showWithFade(new MapScreen());
            }
        }));
        // A centre origin makes scaling grow from the middle, and starting at scale 0 keeps the
        // button invisible until its entrance animation.
        playButton.setOrigin(Align.center);
        playButton.setScale(0);
        // Pops up to 1.2 over 0.5 s, settles to 1 over 0.3 s, then repeats forever (count -1),
        // swinging 1.1 then 0.9 for a 3 s cycle.
        playButton.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.pow3In),
                Actions.scaleTo(1, 1, 0.3f, Interpolation.pow3Out),
                Actions.repeat(-1, Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 1.5f),
                        Actions.scaleTo(0.9f, 0.9f, 1.5f)))));
    }
}
