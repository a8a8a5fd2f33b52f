/*
 * Step that stays unfinished while any listed actor is still attached to a parent and running
 * actions, then acts like a plain Step.
 */
package com.evvebex.g.cf.data.step;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public final class ActorActionStep
  extends Step
{
  private boolean flagged = false;
  private Array<Actor> actors;
  
  public ActorActionStep(Array<Actor> needWaitArchors)
  {
    super("ActorActionStep");
    this.actors = needWaitArchors;
  }
  
  @Override
  public final void act(float delta)
  {
    if (this.actors != null) {
      // Waits while any actor still on stage has running actions.
      for (Actor actor : this.actors) {
        if ((actor.hasActions()) && (actor.getParent() != null)) {
          // Clearing finished makes a parent Step stop at this child and retry it on its next act
          // call.
          finished = false;
          return;
        }
      }
      super.act(delta);
    } else {
      super.act(delta);
    }
  }
}
