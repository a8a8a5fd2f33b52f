/*
 * Eight directions, plus CROSS, which the CROSS_* indexes address, so CROSS[CROSS_UP] is Up.
 */
package com.evvebex.g.cf.data.types;

public enum Direction
{
  Left, LeftDown, Down, RightDown, Right, RightUp, Up, LeftUp;
  
  public static final int CROSS_LEFT = 0, CROSS_UP = 1, CROSS_RIGHT = 2, CROSS_DOWN = 3;
  
  public static final Direction[] CROSS = { Left, Up, Right, Down };
}
