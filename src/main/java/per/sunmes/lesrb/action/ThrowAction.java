/*
 * Moves its target along a thrown arc while spinning it, and finishes once the target falls below
 * a floor height.
 */
package per.sunmes.lesrb.action;

import com.badlogic.gdx.scenes.scene2d.Action;

public final  class ThrowAction extends Action {

    private float startX, startY;
    private float velocityX, velocityY;
    private float floorY = 0;
    private float spinSpeed = 1200;

    private float elapsed;

    private ThrowAction(float velX, float velY, float floorY, float speed) {
        this.velocityX = velX;
        this.velocityY = velY;
        this.floorY = floorY;
        spinSpeed = speed;
    }

    public ThrowAction(float velocityX, float velocityY) {
        this(velocityX, velocityY, 0, 1200);
    }

    public ThrowAction(float velocityX, float velocityY, float floorY) {
        this(velocityX, velocityY, floorY, 1200);
    }

    public final boolean act(float delta) {
        float t;
        // Zero elapsed marks the first act: the start position is captured here, and a floor of 0
        // is treated as unset.
        if (this.elapsed == 0.0F) {
            this.startX = this.target.getX();
            this.startY = this.target.getY();

            if (floorY == 0) {
                double d = (target.getWidth() * target.getWidth() +
                        target.getHeight() * target.getHeight());
                if (d > 0) {
                    // The default floor is minus the target's diagonal, e.g. a 30 by 40 actor
                    // gives -50; a zero-size target keeps a floor of 0.
                    floorY = -(float) Math.sqrt(d);
                }
            }
        }

        t = this.elapsed;
        // Time runs 15 times faster than real seconds, e.g. a delta of 0.02 adds 0.3.
        t = t + 15.0f * delta;
        this.elapsed = t;
        // Projectile path with gravity 9.8: vy 20 at t 2 gives 40 - 19.6 = 20.4, and the peak is
        // at t = vy/9.8.
        float dy = this.velocityY * t - 4.9f * t * t;
        float dx = this.velocityX * t;
        this.target.setPosition(this.startX + dx, this.startY + dy);
        // Spin uses the real delta, not the scaled time: 1200 degrees per second by default.
        this.target.rotateBy(spinSpeed * delta);
        // Returning true ends the action once y is below floorY.
        return this.target.getY() < this.floorY;
    }
}
