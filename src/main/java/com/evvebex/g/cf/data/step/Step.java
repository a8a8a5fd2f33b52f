package com.evvebex.g.cf.data.step;

import com.badlogic.gdx.utils.Array;

/**
 * Tree node for sequenced work: a step finishes once all its children and their chained next steps
 * have finished.
 */
public class Step
{
  public boolean finished = false;
  private Array<Step> children = new Array();
  private String name;
  private Step next;
  
  public Step(String name) {
    this.name = name;
  }
  
  /**
   * Adding a child reopens a finished step, so it runs again on the next act call.
   */
  public final void addChild(Step child) {
    this.children.add(child);
    if (this.finished) {
      this.finished = false;
    }
  }
  
  // Runs the first unfinished child; a finished child is replaced by its chained next step.
  public void act(float delta)
  {
    boolean allChildsFinished = true;
    // Loops so that several children finishing in one call are all drained within that same frame.
    while (true) {
      if (this.children.size > 0) {
        Step child = this.children.get(0);
        if (child.finished) {
          this.children.removeIndex(0);
          if (child.next != null) {
            // The chained next step takes the finished child's place at the front, so it runs
            // before any later siblings.
            this.children.insert(0, child.next);
          }
        } else {
          child.act(delta);
          if (!child.finished) {
            allChildsFinished = false;
            break;
          }
          this.children.removeIndex(0);
          if (child.next != null) {
            this.children.insert(0, child.next);
          }
        }
      }
      else {
        break;
      }
    }
    
    this.finished = allChildsFinished;
  }
  
  // Follows the chain of next steps to its end.
  public final Step getLast() {
    Step last = this;
    if (this.next != null) {
      int loopElapsed = 0;
      // Capped at 10000 hops so a cyclic chain throws instead of hanging.
      for (last = this.next; (loopElapsed < 10000) && 
        (last.next != null); last = last.next) {
        loopElapsed++;
      }
      
      if (loopElapsed >= 10000) {
        throw new RuntimeException("DEAD LOOP!");
      }
    }
    return last;
  }
  
  /**
   * Splices the whole chain starting at next between this step and its old next; a null argument
   * changes nothing.
   */
  public final Step setNext(Step next) {
    if (next == null) {
      return this.next;
    }
    Step last = next.getLast();
    Step oldNext = this.next;
    this.next = next;
    last.next = oldNext;
    return this.next;
  }
  
  @Override
  public String toString()
  {
    return this.name;
  }
}
