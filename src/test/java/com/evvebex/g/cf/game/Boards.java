package com.evvebex.g.cf.game;

import static org.junit.Assert.assertTrue;

import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.g.cf.element.Element;
import com.evvebex.game.data.GameState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.function.BooleanSupplier;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.util.GameContext;

/** Opens boards as level select does, and plays them frame by frame. */
final class Boards {
    private Boards() {
    }

    /** The game started and loaded; ids above 900 are the small layouts of the test table. */
    static BoardScreen open(int levelId) {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        // Ids above 900 load the plain test table in place of the level table. The flag is static
        // and stays set for later tests in the same run.
        if (levelId > 900) {
            ConfigLoader.useEncrypted = false;
            ConfigLoader.load(LevelConfig.class, "testlevels/level.txt");
        }
        GameState.levelId = levelId;
        PopupManager.showWithFade(new BoardScreen());
        BoardScreen board = GameHarness.until(BoardScreen.class);
        // Settled before returning, so the opening drop is over when a test swaps.
        settle(board);
        return board;
    }

    /** Frames until the board's work is done; a long cascade may have opened the combo gift. */
    static void settle(BoardScreen board) {
        // The board state is only written into the message when the board failed to rest.
        boolean rested = eventually(() -> board.rootStep.finished && board.isStill());
        assertTrue("the board did not come to rest: " + (rested ? "" : state(board)), rested);
    }

    private static String state(BoardScreen board) {
        StringBuilder text = new StringBuilder("busy " + board.busy + ", removing " + board.removing
                + ", pending " + board.pendingElements + ", moving");
        for (Element element : board.elements) {
            if (element.hasActions()) text.append(' ').append(element).append(element.getActions());
        }
        return text.toString();
    }

    /** Frames until the condition holds, a minute at most: the end bonus alone can take 25 seconds. */
    static boolean eventually(BooleanSupplier condition) {
        for (int i = 0; i < 1800; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            GameHarness.frames(1);
        }
        // One more check after the last frame, so a condition met on frame 1800 still counts.
        return condition.getAsBoolean();
    }

    static boolean swap(BoardScreen board, int col, int row, int toCol, int toRow) {
        // Cells are addressed [column][row]; the result is whatever trySwap reports, false for a
        // refused swap.
        return board.trySwap(board.grid[col][row], board.grid[toCol][toRow]);
    }

    static Element at(BoardScreen board, int col, int row) {
        return board.grid[col][row].getElement();
    }

    static boolean onBoard(Element element) {
        // An element counts only with a parent, a cell, and that cell pointing back. One that was
        // removed, or whose cell now holds another, fails.
        return element.getParent() != null && element.getCell() != null && element.getCell().getElement() == element;
    }

    /** The image showing the asset, anywhere on the stage. */
    static Image image(String path) {
        Image found = find(GameContext.stage.getRoot(), path);
        assertTrue("no image " + path, found != null);
        return found;
    }

    private static Image find(Group group, String path) {
        for (Actor actor : group.getChildren()) {
            // Matched by identity with the cached drawable. Hidden images are skipped, and the
            // first match found depth first wins.
            if (actor instanceof Image && ((Image) actor).getDrawable() == AssetCache.getDrawable(path) && actor.isVisible()) {
                return (Image) actor;
            }
            if (actor instanceof Group) {
                Image found = find((Group) actor, path);
                if (found != null) return found;
            }
        }
        return null;
    }
}
