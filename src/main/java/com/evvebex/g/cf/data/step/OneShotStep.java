package com.evvebex.g.cf.data.step;

/**
 * Step whose onStart hook fires exactly once, on its first act call.
 */
public class OneShotStep extends Step {
  private boolean started = false;
  
  public OneShotStep(String name) {
    super(name);
  }
  
  @Override
  public final void act(float delta)
  {
    if (!this.started) {
      this.started = true;
      onStart();
    }
    super.act(delta);
  }
  
  public void onStart() {}
}
