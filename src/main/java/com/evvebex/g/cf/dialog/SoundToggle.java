/*
 * A press-to-toggle sound-effects switch that draws its icon and, while the saved sound flag is
 * off, a bar centred over it. The constructor makes AudioManager's sound state match the saved
 * flag, so the stored setting wins. Each press flips the sound state, stores it and saves. draw()
 * follows the saved flag, not AudioManager.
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

public final class SoundToggle extends Actor {

    private TextureRegion soundIcon;
    private TextureRegion closeBar;
    private float offsetX, offsetY;


    public SoundToggle() {
        soundIcon = ViewHelper.loadRegion("dialog/soundon.png");
        setSize(soundIcon.getRegionWidth(), soundIcon.getRegionHeight());
        closeBar = ViewHelper.loadRegion("dialog/guanbi-hengtiao.png");
        // The inset is kept as a fraction of the actor's size, so the bar stays centred at any
        // size. Example: icon 100 high and bar 20 high give (50 - 10) / 100 = 0.4, so the bar is
        // drawn 40 up and 100 * (1 - 0.8) = 20 high.
        offsetX = getWidth() / 2 - closeBar.getRegionWidth() / 2f;
        offsetY = getHeight() / 2 - closeBar.getRegionHeight() / 2f;
        offsetX /= getWidth();
        offsetY /= getHeight();

        if (AudioManager.isSoundEnabled() != SaveManager.getSaveData().soundOn) {
            AudioManager.setSoundEnabled(SaveManager.getSaveData().soundOn);
        }

        addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object param) {
                // Negating AudioManager's state equals negating the saved flag, because the
                // constructor synced the two.
                SaveManager.getSaveData().soundOn = !AudioManager.isSoundEnabled();
                AudioManager.setSoundEnabled(SaveManager.getSaveData().soundOn);
                SaveManager.save();
            }
        }));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        DrawUtil.drawRegionAtActor(batch, parentAlpha, soundIcon, this);
        if (!SaveManager.getSaveData().soundOn) {
            DrawUtil.drawColoredRegion(batch, parentAlpha, closeBar, getColor(),
                    getX() + offsetX * getWidth(), getY() + offsetY * getHeight(), getOriginX(), getOriginY(),
                    getWidth() * (1 - 2 * offsetX), getHeight() * (1 - 2 * offsetY), getScaleX(), getScaleY(), getRotation());
        }
    }
}
