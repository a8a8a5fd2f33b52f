package com.evvebex.g.cf.data.state;

import com.evvebex.game.data.GameState;

/**
 * The moves left in the running level, kept in GameState.logger.
 */
public final class MoveCounter {

    private MoveCounter() {
    }

    public static int getCount() {
        return GameState.logger.total();
    }

    /** Adds n moves; a negative n takes them off. */
    public static void add(int n) {
        GameState.logger.setTotal(GameState.logger.total() + n);
    }
}
