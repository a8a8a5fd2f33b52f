/*
 * Global switches and fixed groups of IDs, held as public statics so any code can read or set
 * them; the arrays are final references, but their contents can still be written.
 */
package com.evvebex.game.data;

public final class GameFlags {

    public static boolean enabled = false;
    public static boolean resumeGame = false;
    public static boolean levelFlag = false;
    public static boolean unlockFlag = false;
    public static boolean debug = false;

    public static final int[] stageIds = {1, 2, 3, 4, 5, 6};
    public static final int[] starLevels = {61, 62, 63, 64, 65};
    public static final int[] rewardIds = {101, 102};
    public static final int[] bonusIds = {104, 105};
    public static final int[] specialIds = {121, 122};
    public static final int[] blockerIds = {141, 162, 164};
    public static final int[] tutorialIds = {41, 42};
}
