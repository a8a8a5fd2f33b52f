/*
 * A board element of type Monster that cannot be collected and switches between an awake animation
 * and a sleeping animation. The awake flag decides which frame animation act() advances and draw()
 * shows. wakeUp and fallAsleep also swap the actor's own scale actions, each ending in an endless
 * breathing loop. The awake animation plays once, then restarts after a one-second pause.
 */
package com.evvebex.g.cf.element;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.actor.FrameAnimActor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.RandomUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class MonsterActor extends Element {

    /**
     * The same list is returned to callers each time, so they can fill or change it in place.
     */
    private Array<GridCell> jumpTargets = new Array<GridCell>();


    FrameAnimActor mainAnim;
    private FrameAnimActor sleepAnim;
    private boolean awake;

    public MonsterActor() {
        type = ElemType.Monster;
        mainAnim = ViewHelper.createAnimation("element/guaiwu-xingzhe.png", 7, 6, 0.08f);
        sleepAnim = ViewHelper.createAnimation("element/guaiwu-shuizhao.png", 5, 4, 0.08f);
        mainAnim.setLooping(false);
        // The end callback queues a one-second delay and then a restart on mainAnim itself. That
        // action only counts down when mainAnim.act runs, which happens only while awake.
        mainAnim.setEndListener(new Callback() {
            @Override
            public void onResult(Object param) {
                mainAnim.addAction(sequence(delay(1), new CallAction() {
                    @Override
                    public void invoke() {
                        mainAnim.restart();
                    }
                }));
            }
        });
        // The actor takes the size of the awake animation's first frame.
        setSize(mainAnim.getFrames()[0].getRegionWidth(), mainAnim.getFrames()[0].getRegionHeight());
        collectable = false;
        awake = true;
    }

    public void wakeUp() {
        awake = true;
        // Clearing first removes any breathing loop already running, so loops never stack. The
        // bottom origin makes the squash and stretch grow up from the base instead of about the
        // centre.
        clearActions();
        setOrigin(Align.bottom);
        // A random start delay of 0 to 1 s puts several monsters out of step. A quick
        // stretch-and-settle pop follows, then a breathing cycle of 2 s that repeats without end.
        addAction(sequence(
                delay(RandomUtil.randomFloat(0, 1)),
                scaleTo(0.95f, 1.15f, 0.2f),
                delay(0.2f),
                scaleTo(1f, 1f, 0.1f),
                repeat(-1, sequence(
                        scaleTo(1.05f, 0.95f, 1),
                        scaleTo(0.95f, 1.05f, 1)
                ))));

    }

    public void fallAsleep() {
        awake = false;
        clearActions();
        setOrigin(Align.bottom);
        // Same breathing loop as wakeUp, without the waking pop.
        addAction(sequence(
                delay(RandomUtil.randomFloat(0, 1)),
                repeat(-1, sequence(
                        scaleTo(1.05f, 0.95f, 1),
                        scaleTo(0.95f, 1.05f, 1)
                ))));
    }


    public Array<GridCell> getJumpTargets() {
        return jumpTargets;
    }

    @Override
    public void act(float delta) {
        // Only the animation being shown advances; the other keeps its current frame until it is
        // shown again.
        if (awake) {
            mainAnim.act(delta);

        } else {
            sleepAnim.act(delta);
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (awake) {
            DrawUtil.drawRegionAtActor(batch, parentAlpha, mainAnim.getFrames()[mainAnim.getFrameIndex()], this);
        } else {
            DrawUtil.drawRegionAtActor(batch, parentAlpha, sleepAnim.getFrames()[sleepAnim.getFrameIndex()], this);
        }
    }

    @Override
    public int getTargetId() {
        return CollectTargetType.Monster.getTargetId();
    }
}
