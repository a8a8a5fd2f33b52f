package com.evvebex.g.cf.data.state;

import com.evvebex.game.data.GameState;

/**
 * The moves left in the running level, kept in GameState.movesLeft.
 */
public final class MoveCounter {

    private MoveCounter() {
    }

    public static int getCount() {
        return GameState.movesLeft.total();
    }

    /** Adds n moves; a negative n takes them off. */
    public static void add(int n) {
        // There is no floor at zero here; at turn end the board treats 0 or less as out of moves.
        GameState.movesLeft.setTotal(GameState.movesLeft.total() + n);
    }
}
