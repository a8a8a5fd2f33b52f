/*
 * Actor that plays a sequence of texture regions at a fixed time per frame. setFrames loads the
 * frames and resets the position, act advances the frame index and handles looping, the end
 * callback and optional removal, and draw renders the current frame. restart replays from the
 * first frame after playback has stopped. The actor ignores touch input.
 */
package per.sunmes.lesrb.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.util.DrawUtil;

public final class FrameAnimActor extends Actor {
    private TextureRegion[] frames;
    private float frameDuration;
    /**
     * Time spent on the current frame; reset to 0 on each frame change, so leftover time is
     * dropped.
     */
    private float elapsed;
    private int frameCount;
    private int frameIndex;

    // 循环标志，默认为循环播放
    private boolean looping;
    // 播放标志，标记动画是否正在播放
    private boolean playing;
    // 播放结束后是否从舞台移除
    private boolean removeOnEnd;

    private Callback<FrameAnimActor> endListener;

    public FrameAnimActor() {
        frameCount = 1;
        looping = true;
        playing = true;
        removeOnEnd = false;
        // Hit detection skips this actor, so touches reach what lies beneath it.
        setTouchable(Touchable.disabled);
    }

    public final void setRemoveOnEnd(boolean removeOnEnd) {
        this.removeOnEnd = removeOnEnd;
    }

    public final TextureRegion[] getFrames() {
        return frames;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * 设置动画结束时的回调监听器。
     */
    public final void setEndListener(Callback<FrameAnimActor> endListener) {
        this.endListener = endListener;
    }

    /**
     * 设置动画是否循环播放。
     */
    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * 设置动画帧数组及每帧时长，并以第一帧的尺寸作为大小。
     */
    public final void setFrames(Array<TextureRegion> frames, float duration) {
        this.frameCount = frames.size;
        // Frames are copied into a new array, so later changes to the caller's Array do not affect
        // playback.
        this.frames = new TextureRegion[frameCount];
        // playing is not reset here; call restart after a non-looping animation has ended.
        this.frameIndex = 0;
        this.frameDuration = duration;
        this.elapsed = 0F;
        for (int i = 0; i < frames.size; i++) {
            this.frames[i] = frames.get(i);
        }
        // Size comes from the first frame; an empty Array makes frames[0] throw
        // ArrayIndexOutOfBoundsException.
        setSize(this.frames[0].getRegionWidth(), this.frames[0].getRegionHeight());
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        if (!playing || frames == null) return;

        elapsed += delta;
        // At most one frame change per call: with a duration of 0.1 and a delta of 0.25, the index
        // advances once and the extra time is discarded.
        if (elapsed >= frameDuration) {
            elapsed = 0;
            if (frameIndex < frameCount - 1) {
                frameIndex++;
            } else {
                // 动画播放到最后一帧后，如果设置了回调则执行
                if (endListener != null) {
                    // Fires each time the last frame's time runs out, so on every cycle when
                    // looping; 4 frames at 0.1 s call it at 0.4 s, 0.8 s and so on.
                    endListener.onResult(this);
                }
                // 如果不循环播放，则标记动画结束，否则重置到第一帧
                if (!looping) {
                    // A non-looping animation stays on its last frame.
                    playing = false;
                    if (removeOnEnd) remove();
                } else {
                    frameIndex = 0;
                }
            }
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if (frames == null) return;
        // Nothing is drawn before setFrames; after it, frameIndex stays within the copied array.
        DrawUtil.drawRegionAtActor(batch, parentAlpha, frames[frameIndex], this);
    }

    /**
     * Does not put an actor that removeOnEnd took off the stage back onto it.
     */
    public final void restart() {
        elapsed = 0F;
        frameIndex = 0;
        playing = true;
    }
}
