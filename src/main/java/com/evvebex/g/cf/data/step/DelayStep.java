/*
 * Step that waits a set number of seconds, then acts like a plain Step.
 */
package com.evvebex.g.cf.data.step;

public final class DelayStep
  extends Step
{
  private float delay;
  
  public DelayStep(float seconds)
  {
    super("DelayStep");
    this.delay = seconds;
  }
  
  @Override
  public final void act(float delta)
  {
    if (this.delay <= 0.0F) {
      super.act(delta);
    } else {
      // Reaching zero here still leaves the step unfinished until the next call.
      this.delay -= delta;
    }
  }
}
