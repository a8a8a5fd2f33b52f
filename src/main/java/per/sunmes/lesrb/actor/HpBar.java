/*
 * Actor that draws a horizontal or vertical bar filled to a fraction between 0 and 1, optionally
 * easing towards a new value. setTarget clamps the requested fraction and records the distance
 * still to travel; act moves the current value by a share of that distance each frame, stops
 * exactly on the target and recomputes the fill ratio; draw clips the texture to that ratio.
 */
package per.sunmes.lesrb.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import per.sunmes.lesrb.util.DrawUtil;

public final class HpBar extends Actor {

    public enum BarType {
        Vertical, Horizon
    }

    /**
     * Seconds a change should take; 0 or less makes the bar jump in a single act.
     */
    private float smoothTime;
    public final void setSmoothTime(float smoothTime) {
        this.smoothTime = smoothTime;
    }

    private BarType barType;
    /**
     * targetValue and currentValue are fractions multiplied by scale; this class only ever sets
     * scale to 1, so they range from 0 to 1.
     */
    private float targetValue;
    private float currentValue;
    private float ratio;
    private float scale;
    /**
     * Signed distance from currentValue to targetValue captured by setTarget; 0 means idle, and
     * its sign picks the stopping test in act.
     */
    private float pendingDelta;
    private TextureRegion region;

    public HpBar(TextureRegion region, BarType barType) {
        this.smoothTime = 1.0F;

        this.barType = barType;
        TextureRegion textureRegion = region;
        // Copy of the region, so the bar's own region object is separate from the caller's.
        textureRegion = new TextureRegion(region);
        this.region = textureRegion;

        if (barType == BarType.Horizon) {
            textureRegion.getRegionWidth();
        } else if (barType == BarType.Vertical) {
            textureRegion.getRegionHeight();
        }

        setSize(region.getRegionWidth(), region.getRegionHeight());
        this.scale = 1;

        // The bar starts full.
        this.targetValue = 1;
        this.currentValue = 1;
        this.ratio = this.currentValue;
        this.region = textureRegion;
    }

    public final void act(float dt) {
        super.act(dt);

        if (this.pendingDelta != 0.0F) {
            // Guards the division below: a zero scale is reset to 1 with a full target.
            if (this.scale == 0.0F) {
                this.targetValue = 1.0F;
                this.scale = 1.0F;
            }

            if (this.smoothTime > 0.0F) {
                // The step is pendingDelta scaled by dt/smoothTime, so the whole change takes
                // smoothTime seconds: from 1 to 0.4 with smoothTime 1, pendingDelta is -0.6 and
                // two acts with dt 0.5 give 0.7, then 0.4.
                this.currentValue += this.pendingDelta * (dt / this.smoothTime);
            } else {
                this.currentValue += this.pendingDelta;
            }

            if (this.pendingDelta < 0.0F) {
                // Overshoot is clamped to the target, which also ends the animation by zeroing
                // pendingDelta.
                if (this.currentValue <= this.targetValue) {
                    this.currentValue = this.targetValue;
                    this.pendingDelta = 0.0F;
                }
            } else if (this.currentValue >= this.targetValue) {
                this.currentValue = this.targetValue;
                this.pendingDelta = 0.0F;
            }
        }

        // ratio is refreshed only here, so even an immediate setTarget shows on screen after the
        // next act.
        this.ratio = this.currentValue / this.scale;
    }

    public final void setTarget(float targetValue, boolean immediate) {
        // The input is clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        float target = targetValue > 1.0F ? 1.0F : targetValue;
        target = target < 0.0F ? 0.0F : target;
        this.targetValue = target * this.scale;
        if (immediate) {
            this.currentValue = this.targetValue;
        }
        // Recomputed from the current position, so retargeting mid-animation restarts the timing
        // and the new change again takes smoothTime seconds; with immediate it is 0.
        this.pendingDelta = this.targetValue - this.currentValue;
    }

    public final void setTargetAnimated(float targetValue) {
        setTarget(targetValue, false);
    }

    public final void draw(Batch batch, float parentAlpha) {
        // An empty bar draws nothing.
        if (this.ratio != 0.0F) {
            float w, h;
            if (this.barType == BarType.Horizon) {
                w = this.getWidth() * this.ratio;
                h = this.getHeight();
                // A horizontal bar scales both the drawn width and the source texture width by
                // ratio, the latter truncated to whole pixels, e.g. a 200-pixel region at ratio
                // 0.333 uses 66 pixels.
                DrawUtil.drawClipped(
                        batch, parentAlpha,
                        this.region,
                        this,
                        getX(), getY(), w, h,
                        this.region.getRegionX(), this.region.getRegionY(),
                        (int)(this.region.getRegionWidth() * this.ratio), this.region.getRegionHeight());

            } else if (this.barType == BarType.Vertical) {
                w = this.getWidth();
                h = this.getHeight();
                DrawUtil.drawPercentage(
                        batch, parentAlpha,
                        this.region,
                        this,
                        getX(), getY(), w, h, this.ratio);
            }
        }
    }
}
