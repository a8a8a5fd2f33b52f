/*
 * Plays whole levels through the game's screens: opening a level from its table row, swaps that
 * match or swap back, winning and saving stars, running out of moves, the rewarded extra moves and
 * the pause menu. Boards supplies the level setup, cell lookup and frame stepping. shown and
 * playAnyMove are shared with BoardPiecesTest. Moves and targets are read from MoveCounter and
 * GameState, and the saved stars and music flag from the save.
 */
package com.evvebex.g.cf.game;

import static com.evvebex.g.cf.game.Boards.at;
import static com.evvebex.g.cf.game.Boards.eventually;
import static com.evvebex.g.cf.game.Boards.image;
import static com.evvebex.g.cf.game.Boards.onBoard;
import static com.evvebex.g.cf.game.Boards.swap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.graphics.drawable.GameUtils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.state.MoveCounter;
import com.evvebex.g.cf.data.types.Direction;
import com.evvebex.g.cf.dialog.MusicToggle;
import com.evvebex.g.cf.dialog2.ContinueDialog;
import com.evvebex.g.cf.dialog2.LoseDialog;
import com.evvebex.g.cf.dialog2.PauseDialog;
import com.evvebex.g.cf.dialog2.WinDialog;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.game.data.GameState;

import org.junit.Test;

import java.util.Arrays;

import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.core.SaveManager;

/** Playing a level. */
public class BoardPlayTest {

    /**
     * Looks only at the board's direct children and needs alpha above zero, so a dialog that has
     * faded out fully does not count as shown.
     */
    static <T extends Actor> T shown(BoardScreen board, Class<T> type) {
        for (Actor actor : board.getChildren()) {
            if (type.isInstance(actor) && actor.isVisible() && actor.getColor().a > 0) return type.cast(actor);
        }
        return null;
    }

    /** Tries neighbouring swaps until one makes a match. */
    static void playAnyMove(BoardScreen board) {
        // Tries each cell against its right and upper neighbour; neighbor gives null at the edge,
        // and that pair is skipped.
        for (GridCell cell : board.cellList) {
            for (GridCell next : new GridCell[]{cell.neighbor(Direction.Right), cell.neighbor(Direction.Up)}) {
                if (next != null && board.trySwap(cell, next)) return;
                // Lets a failed swap finish swapping back before the next pair is tried.
                Boards.settle(board);
            }
        }
        throw new AssertionError("no move on the board");
    }

    @Test
    public void levelSelectOpensTheLevelFromItsTableRow() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        GameState.chapter = 1;
        LevelSelectScreen select = new LevelSelectScreen();
        PopupManager.show(select);
        select.enterLevel(1);
        BoardScreen board = GameHarness.until(BoardScreen.class);
        Boards.settle(board);
        assertEquals(1, GameState.levelId);
        // Level 1's table row gives 20 moves, and the move label shows the same number.
        assertEquals(20, MoveCounter.getCount());
        assertEquals("20", board.scoreLabel.getText().toString());
        assertArrayEquals(new int[]{200, 400, 600}, GameState.starScores);
        assertArrayEquals(new int[]{1, 2, 3, 4}, GameState.colors);
        assertArrayEquals(new int[]{1, 2}, GameState.targets);
        assertArrayEquals(new int[]{12, 12}, GameState.counts);
        // A 49-cell board, 7 by 7 if square, where every cell is filled once it has settled.
        assertEquals(49, board.cellList.size);
        for (GridCell cell : board.cellList) {
            assertNotNull(cell.getElement());
        }
        assertEquals("mfx/candyMainBgm_1.mp3", AudioManager.getMusicName());
    }

    @Test
    public void swapWithoutMatchSwapsBackForFree() {
        BoardScreen board = Boards.open(901);
        Element first = at(board, 3, 4);
        Element second = at(board, 4, 4);
        // The swap reports no match, and once settled both candies are back in their own cells.
        assertFalse(swap(board, 3, 4, 4, 4));
        Boards.settle(board);
        assertSame(first, at(board, 3, 4));
        assertSame(second, at(board, 4, 4));
        // The moved candy's centre must be back on its cell's centre, within 0.01.
        assertEquals(board.grid[3][4].getX() + board.grid[3][4].getWidth() / 2, first.getX() + first.getWidth() / 2, 0.01f);
        // A swap that is undone costs no move, so level 901 keeps its 10.
        assertEquals(10, MoveCounter.getCount());
    }

    @Test
    public void matchOfThreeClearsThemCostsAMoveAndRefillsEveryCell() {
        BoardScreen board = Boards.open(901);
        // Swapping (2,2) with (2,1) brings the (2,1) candy up beside (0,2) and (1,2), which makes
        // the run of three.
        Element[] run = {at(board, 0, 2), at(board, 1, 2), at(board, 2, 1)};
        assertTrue(swap(board, 2, 2, 2, 1));
        Boards.settle(board);
        for (Element element : run) {
            assertFalse(onBoard(element));
        }
        assertEquals(9, MoveCounter.getCount());
        assertTrue(GameState.counts[0] <= 7);
        // Three cleared candies give at least 30 points.
        assertTrue(GameState.levelScore >= 30);
        for (GridCell cell : board.cellList) {
            assertNotNull(cell.getElement());
        }
    }

    @Test
    public void metTargetsWinSaveStarsAndNextOpensTheNextLevel() {
        BoardScreen board = Boards.open(1);
        // With every target count set to zero, any matching move wins.
        Arrays.fill(GameState.counts, 0);
        playAnyMove(board);
        assertTrue(eventually(() -> shown(board, WinDialog.class) != null));
        assertTrue(GameUtils.Helpers.getLevelStars(1) >= 1);
        // Drops the save held in memory, so the stars below are read back from the save file.
        GameHarness.reloadSave();
        assertTrue(GameUtils.Helpers.getLevelStars(1) >= 1);
        GameHarness.tap(image("dialog/next.png"));
        BoardScreen next = GameHarness.until(BoardScreen.class);
        assertNotSame(board, next);
        assertEquals(2, GameState.levelId);
    }

    @Test
    public void outOfMovesOffersToContinueThenLoses() {
        BoardScreen board = Boards.open(903);
        // On level 903 this one swap uses the last move.
        assertTrue(swap(board, 2, 2, 2, 1));
        assertTrue(eventually(() -> shown(board, ContinueDialog.class) != null));
        assertEquals(0, MoveCounter.getCount());
        // Back turns down the offer to continue, which leads to the lose dialog.
        GameHarness.back();
        assertTrue(eventually(() -> shown(board, LoseDialog.class) != null));
        GameHarness.tap(image("dialog/retry.png"));
        assertNotSame(board, GameHarness.until(BoardScreen.class));
    }

    @Test
    public void theRewardedVideoGivesFiveMoreMoves() {
        BoardScreen board = Boards.open(903);
        assertTrue(swap(board, 2, 2, 2, 1));
        assertTrue(eventually(() -> shown(board, ContinueDialog.class) != null));
        GameHarness.tap(image("dialog/free-anniu.png"));
        // Tapping dialog/free-anniu.png adds five moves at once, before any frame runs.
        assertEquals(5, MoveCounter.getCount());
        Boards.settle(board);
        assertEquals(null, shown(board, ContinueDialog.class));
        assertEquals(null, shown(board, LoseDialog.class));
    }

    @Test
    public void backPausesResumeRestartHomeAndMusic() {
        BoardScreen board = Boards.open(901);
        GameHarness.back();
        PauseDialog pause = shown(board, PauseDialog.class);
        assertNotNull(pause);
        assertFalse(board.canPlay());
        // The music toggle is looked for only among the children of the pause dialog's second
        // child, and only when that child is a group.
        for (Actor actor : pause.getChildren().get(1) instanceof com.badlogic.gdx.scenes.scene2d.Group
                ? ((com.badlogic.gdx.scenes.scene2d.Group) pause.getChildren().get(1)).getChildren().toArray()
                : new Actor[0]) {
            if (actor instanceof MusicToggle) GameHarness.tap(actor);
        }
        // Tapping the toggle turns music off in the save data.
        assertFalse(SaveManager.getSaveData().musicOn);
        GameHarness.tap(image("dialog/jixu.png"));
        // Tapping dialog/jixu.png hides the pause dialog and play resumes.
        assertFalse(pause.isVisible());
        assertTrue(board.canPlay());

        GameHarness.back();
        GameHarness.tap(image("dialog/chongwan.png"));
        // Tapping dialog/chongwan.png builds a new board instead of reusing the old one.
        BoardScreen restarted = GameHarness.until(BoardScreen.class);
        assertNotSame(board, restarted);
        Boards.settle(restarted);
        GameHarness.back();
        GameHarness.tap(image("dialog/zhuye.png"));
        // Tapping dialog/zhuye.png from the pause dialog leads to the map screen.
        GameHarness.until(MapScreen.class);
    }
}
