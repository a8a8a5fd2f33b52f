/*
 * Shows a white full-stage background, a blue progress bar along the bottom and a logo that fades
 * in, then polls the shared asset manager every frame until loading finishes. After loading, it
 * pauses for whatever is left of about one second and fades to a new MenuScreen. onShow also loads
 * the level config and the atlas, sets the default button sound, refreshes ads and clears the
 * pause flag. The action sequence only advances when the stage acts, so these calls at the end of
 * onShow all run before the first poll.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import com.evvebex.game.data.GameState;
import com.evvebex.g.cf.data.level.LevelConfig;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.ui.PopupLayer;
import per.sunmes.lesrb.util.ViewHelper;

public final class LoadingScreen extends PopupLayer {

    private Image logo;
    Image progressBar;
    /**
     * Seconds spent inside the polling action, summed from frame deltas; it is read once, when
     * loading completes, to size the pause that follows.
     */
    float elapsed;

    @Override
    public final void dispose() {
    }

    @Override
    public final void onShow() {
        ViewHelper.fitToStage(this);

        // 白色背景
        Image background = ViewHelper.createStageImage();
        background.setColor(Color.WHITE);
        addActor(background);

        // 进度条
        progressBar = ViewHelper.createStageImage();
        // With a bottom-left origin and position (0, 0), the bar stays pinned to the bottom-left
        // corner while only its width changes; its height stays 5.
        progressBar.setOrigin(Align.bottomLeft);
        progressBar.setColor(Color.BLUE);
        progressBar.setSize(0, 5);
        addActor(progressBar);

        logo = ViewHelper.createImage("logo.png");
        addActor(logo);
        logo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // Alpha starts at 0 so the first step of the sequence, fadeIn(0.5f), has something to fade
        // in from.
        logo.getColor().a = 0;
        final LoadingScreen screen = this;
        // Created with a 1 second duration, but the polling action overwrites that duration before
        // the sequence reaches this delay.
        final DelayAction wait = Actions.delay(1);
        logo.addAction(Actions.sequence(
                Actions.fadeIn(0.5f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Counts time spent polling; the wait after it makes that up to a second.
                        elapsed += delta;
                        boolean done;
                        AssetManager am = AssetCache.getAssetManager();
                        if (am.update()) {
                            float progress = AssetCache.getAssetManager().getProgress();
                            // Width is the loaded fraction times the screen width, for example 0.5
                            // on a 480 wide screen gives a 240 wide bar.
                            progressBar.setWidth(progress * screen.getWidth());
                            progressBar.setPosition(0, 0);
                            // 所有资源加载完成
                            done = true;
                            // If polling took 0.3 s the pause lasts 0.7 s; if it took 1.4 s, 1 -
                            // 1.4 is negative and max clamps it to 0, so there is no pause.
                            wait.setDuration(Math.max(1 - elapsed, 0));
                        } else {
                            // 资源加载中
                            float progress = AssetCache.getAssetManager().getProgress();
                            progressBar.setWidth(progress * screen.getWidth());
                            progressBar.setPosition(0, 0);
                            done = false;
                        }
                        return done;
                    }
                }, wait,
                new CallAction() {
                    @Override
                    public void invoke() {
                        // Runs once, after the pause, and fades from this layer to a fresh menu.
                        PopupManager.showWithFade(new MenuScreen());
                    }
                }));

        // The flag is set before loading level data, so that load runs with it enabled.
        ConfigLoader.useEncrypted = true;
        ConfigLoader.load(LevelConfig.class, "data/level.txt");
        AssetCache.loadAtlas("PAK/pack.png.atlas");

        PressListener.defaultSound = "mfx/sound_button_clicked.mp3";
        AdManager.preloadAds();
        AdManager.refreshAds();
        GameState.paused = false;
        // Only a save with at least one star on level 1 raises the menu's home ad flag; otherwise
        // the flag is left as it was, not cleared.
        if (android.support.graphics.drawable.GameUtils.Helpers.getLevelStars(1) > 0) {
            MenuScreen.needsHomeAd = true;
        }
    }
}
