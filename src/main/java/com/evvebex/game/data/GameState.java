/*
 * Mutable state for the running level, held as public statics so every screen sees the same level,
 * goals, scores and colour set; movesLeft is the one final field, a single shared instance.
 */
package com.evvebex.game.data;

import per.sunmes.lesrb.save.SplitValue;

public final class GameState {

  public static int chapter;
  public static int levelId;
  public static int shownLevel;
  public static int[] counts;
  public static int[] targets;
  public static int[] stars;
  public static int[] combos;
  public static int levelScore;
  public static int[] starScores;
  /**
   * The running level's colour list, used for refills and reshuffles.
   */
  public static int[] colors;
  public static boolean paused;
  public static final SplitValue movesLeft = new SplitValue();
}
