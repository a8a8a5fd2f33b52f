/*
 * A press-to-toggle music switch that draws its icon and, while the saved music flag is off, a bar
 * centred over it. The constructor first makes AudioManager agree with the saved flag, so the
 * stored setting wins at startup. Each press flips the audio state, writes it into the save data
 * and persists it. Drawing reads the saved flag rather than AudioManager, so the bar shows the
 * stored setting.
 */
package com.evvebex.g.cf.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class MusicToggle extends Actor {

    private TextureRegion musicIcon;
    private TextureRegion closeBar;
    private float offsetX, offsetY;


    public MusicToggle() {
        musicIcon = ViewHelper.loadRegion("dialog/musicon.png");
        setSize(musicIcon.getRegionWidth(), musicIcon.getRegionHeight());
        closeBar = ViewHelper.loadRegion("dialog/guanbi-hengtiao.png");
        // The bar's inset is stored as a fraction of the actor's size so it stays centred if the
        // actor is resized. Example: icon 100 wide, bar 80 wide gives (50 - 40) / 100 = 0.1, so
        // draw() places the bar 10 in and 100 * (1 - 0.2) = 80 wide.
        offsetX = getWidth() / 2 - closeBar.getRegionWidth() / 2f;
        offsetY = getHeight() / 2 - closeBar.getRegionHeight() / 2f;
        offsetX /= getWidth();
        offsetY /= getHeight();

        if (AudioManager.isMusicEnabled() != SaveManager.getSaveData().musicOn) {
            AudioManager.setMusicEnabled(SaveManager.getSaveData().musicOn);
        }

        addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object param) {
                // The new value is the negation of AudioManager's state; the constructor's sync
                // keeps that equal to negating the saved flag.
                SaveManager.getSaveData().musicOn = !AudioManager.isMusicEnabled();
                AudioManager.setMusicEnabled(SaveManager.getSaveData().musicOn);
                SaveManager.save();
            }
        }));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        DrawUtil.drawRegionAtActor(batch, parentAlpha, musicIcon, this);
        if (!SaveManager.getSaveData().musicOn) {
            DrawUtil.drawColoredRegion(batch, parentAlpha, closeBar, getColor(),
                    getX() + offsetX * getWidth(), getY() + offsetY * getHeight(), getOriginX(), getOriginY(),
                    getWidth() * (1 - 2 * offsetX), getHeight() * (1 - 2 * offsetY), getScaleX(), getScaleY(), getRotation());
        }
    }
}
