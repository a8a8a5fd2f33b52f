/*
 * Lets one actor be shown at a second place in the scene graph. The proxy is positioned, scaled
 * and colored on its own, and each draw applies those values to the target only for that call. The
 * proxy's size starts from the target's size at construction.
 */
package com.evvebex.game.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a target actor with this actor's position, size,
 * origin, scale, rotation and color, then restores the
 * target's own values.
 */
public final class ActorProxy extends Actor {

    /**
     * These fields hold the target's own values only for the span of one draw call.
     */
    private float x, y, width, height,
            originX, originY, scaleX, scaleY,
            rotation;
    private Color color = new Color();

    private Actor target;

    public ActorProxy(Actor actor) {
        this.target = actor;
        this.setSize(actor.getWidth(), actor.getHeight());
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        x = target.getX();
        y = target.getY();
        width = target.getWidth();
        height = target.getHeight();
        originX = target.getOriginX();
        originY = target.getOriginY();
        scaleX = target.getScaleX();
        scaleY = target.getScaleY();
        rotation = target.getRotation();
        // The color is copied by component because getColor returns the target's live Color, which
        // the setColor call below overwrites.
        color.set(target.getColor().r, target.getColor().g, target.getColor().b, target.getColor().a);
        // setPosition and setSize fire the target's change hooks. A target such as HoneyElement
        // therefore moves its lid to the proxy's spot and back again during the draw.
        target.setPosition(getX(), getY());
        target.setSize(getWidth(), getHeight());
        target.setOrigin(getOriginX(), getOriginY());
        target.setScale(getScaleX(), getScaleY());
        target.setRotation(getRotation());
        target.setColor(getColor());
        // Draw it.
        target.draw(batch, parentAlpha);
        // Restore the original values.
        target.setPosition(x, y);
        target.setSize(width, height);
        target.setOrigin(originX, originY);
        target.setScale(scaleX, scaleY);
        target.setRotation(rotation);
        target.setColor(color.r, color.g, color.b, color.a);
    }

}
