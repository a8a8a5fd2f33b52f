/*
 * Click listener that tints the actor grey while pressed, plays an optional sound and fires the
 * callback on release, unless the touch slid sideways or ended outside the actor. Only one press
 * is tracked at a time, from touchDown to the matching touchUp.
 */
package per.sunmes.lesrb.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;

public final class PressListener extends InputListener{

    public static String defaultSound;

    private float startX;

    private int pointer, button;

    private boolean pressed = false;

    private Callback<Actor> callback;

    private String sound;

    public PressListener(Callback<Actor> callback) {
        this.callback = callback;
        // defaultSound is copied at construction, so changing it later affects only listeners
        // created afterwards.
        if(defaultSound != null) {
            sound = defaultSound;
        }
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed) return false;
        pressed = true;
        this.pointer = pointer;
        this.button = button;
        startX = event.getStageX();
        tint(event.getListenerActor(), Color.GRAY);
        if (sound != null && !sound.isEmpty()) {
            AudioManager.playSound(sound);
        }
        return true;
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // only release your finger.
        if (pressed && (pointer == this.pointer || button == this.button)) {
            pressed = false;
            if (Math.abs(event.getStageX() - startX) > 20) {
                tint(event.getListenerActor(), Color.WHITE);
                return;
            }
            if (event.getListenerActor().hit(x, y, true) != null) {
                tint(event.getListenerActor(), Color.WHITE);
                callback.onResult(event.getListenerActor());
            } else {
                tint(event.getListenerActor(), Color.WHITE);
            }
        }
    }

    /**
     * Only leaf actors get the colour, reached recursively through groups; restoring always sets
     * WHITE, replacing any colour a child had before.
     */
    private static void tint(Actor actor, Color color) {
        if (actor instanceof Group) {
            for (Actor a : ((Group) actor).getChildren()) {
                tint(a, color);
            }
        } else {
            actor.setColor(color);
        }
    }
}
