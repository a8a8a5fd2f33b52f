/*
 * Plays scripted boards from the test levels to check the hint, the reshuffle of a board with no
 * moves, the combo gift dialog, and leftover moves becoming line bombs before the win. Boards.open
 * sets up a level and swap plays a move. eventually runs frames until a condition holds. Private
 * element state is read by reflection, and the line bombs on the board are collected before and
 * after an action and then compared.
 */
package com.evvebex.g.cf.game;

import static com.evvebex.g.cf.game.BoardPlayTest.shown;
import static com.evvebex.g.cf.game.Boards.eventually;
import static com.evvebex.g.cf.game.Boards.image;
import static com.evvebex.g.cf.game.Boards.swap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.g.cf.data.state.MoveCounter;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.dialog2.ComboDialog;
import com.evvebex.g.cf.dialog2.WinDialog;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.game.data.GameState;

import org.junit.Test;

import java.lang.reflect.Field;

import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;

/** Hint, reshuffle, combo gift and end bonus, run by the board. */
public class BoardPiecesTest {

    /**
     * Reads the private "glow" flag of Element through reflection, because the test has no public
     * way to see whether the hint has lit an element.
     */
    private static boolean glowing(Element element) throws ReflectiveOperationException {
        Field glow = Element.class.getDeclaredField("glow");
        glow.setAccessible(true);
        return glow.getBoolean(element);
    }

    /**
     * Only colour bombs of type Horizon or Vertical count; other bomb types are left out.
     */
    private static Array<Element> lineBombs(BoardScreen board) {
        Array<Element> bombs = new Array<Element>();
        for (Element element : board.elements) {
            if (element instanceof ColorBombElement) {
                ElemColorBombType type = ((ColorBombElement) element).getBombType();
                if (type == ElemColorBombType.Horizon || type == ElemColorBombType.Vertical) bombs.add(element);
            }
        }
        return bombs;
    }

    @Test
    public void aTouchOnTheHintGlowsAMove() throws ReflectiveOperationException {
        BoardScreen board = Boards.open(901);
        GameHarness.tap(image("dialog/shouzi.png"));
        Array<Element> lit = new Array<Element>();
        for (Element element : board.elements) {
            if (glowing(element)) lit.add(element);
        }
        // The hint lights the three candies of one move, and all three have the same colour index.
        assertEquals(3, lit.size);
        int color = ((ColorBombElement) lit.first()).getColorIndex();
        for (Element element : lit) {
            assertEquals(color, ((ColorBombElement) element).getColorIndex());
        }
        // Ninety frames of 1/30 s each is three seconds of game time, after which no hinted candy
        // still glows.
        GameHarness.frames(90);
        for (Element element : lit) {
            assertFalse(glowing(element));
        }
    }

    @Test
    public void aBoardWithoutMovesIsReshuffledWithTheSameCandies() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        // Level 914 comes from the plain-text test table, so encrypted loading is switched off
        // before load.
        ConfigLoader.useEncrypted = false;
        ConfigLoader.load(LevelConfig.class, "testlevels/level.txt");
        GameState.levelId = 914;
        PopupManager.showWithFade(new BoardScreen());
        assertTrue(eventually(() -> PopupManager.peek() instanceof BoardScreen));
        BoardScreen board = (BoardScreen) PopupManager.peek();
        Array<Element> before = new Array<Element>(board.elements);
        boolean moves = false;
        for (GridCell cell : board.cellList) moves |= board.isEliminatable(cell);
        // Before the first frame the dealt board has no move at all.
        assertFalse(moves);
        GameHarness.frames(1);
        for (GridCell cell : board.cellList) {
            // The check uses identity, so the reshuffle may only move the existing candies around
            // and not deal new ones.
            assertTrue(before.contains(cell.getElement(), true));
            moves |= board.isEliminatable(cell);
        }
        assertTrue(moves);

        // iced candies of a colour the level doesn't deal, in two cells of a pattern or in one, are
        // passed over by the reshuffle
        for (int level : new int[]{916, 918}) {
            board = Boards.open(level);
            moves = false;
            for (GridCell cell : board.cellList) moves |= board.isEliminatable(cell);
            // Levels 916 and 918 must each open with a move available despite their iced candies.
            assertTrue(moves);
        }
    }

    /** A matching swap whose cascade counts as long, so its turn ends in the combo gift. */
    private static ComboDialog openComboGift(BoardScreen board) {
        assertTrue(swap(board, 2, 2, 2, 1));
        // Setting combo to 5 makes the cascade count as long, which is what opens the gift when
        // the turn ends.
        board.combo = 5;
        assertTrue(eventually(() -> shown(board, ComboDialog.class) != null));
        return shown(board, ComboDialog.class);
    }

    @Test
    public void theComboGiftTurnsACandyIntoALineBomb() {
        BoardScreen board = Boards.open(901);
        ComboDialog dialog = openComboGift(board);
        // The board accepts no play while the gift is open.
        assertFalse(board.canPlay());
        Array<Element> before = lineBombs(board);
        GameHarness.tap(image("dialog/dihe-kuang.png"));
        assertTrue(eventually(() -> dialog.getParent() == null));
        Array<Element> after = lineBombs(board);
        // Both lists are compared by identity, so what remains after removeAll are the bombs the
        // gift created, and exactly one is expected.
        after.removeAll(before, true);
        assertEquals(1, after.size);
        Boards.settle(board);
    }

    @Test
    public void closingTheComboGiftEndsTheTurn() {
        BoardScreen board = Boards.open(901);
        ComboDialog dialog = openComboGift(board);
        GameHarness.back();
        Boards.settle(board);
        assertEquals(null, dialog.getParent());
        // After closing with back and settling, control returns to the player.
        assertTrue(board.canPlay());
    }

    @Test
    public void leftoverMovesBecomeLineBombsBeforeTheWin() {
        BoardScreen board = Boards.open(904);
        assertTrue(swap(board, 2, 2, 2, 1));
        // Four moves are still left once the first target's count reaches zero, and those moves
        // are what become line bombs.
        assertTrue(eventually(() -> MoveCounter.getCount() == 4 && GameState.counts[0] == 0));
        assertTrue(eventually(() -> lineBombs(board).size > 0));
        assertTrue(eventually(() -> shown(board, WinDialog.class) != null));
        assertEquals(0, MoveCounter.getCount());
        // scoreLabel shows the remaining moves, so by the win it reads "0".
        assertEquals("0", board.scoreLabel.getText().toString());

        // more leftover moves than candies: the stars stop once each candy has one
        BoardScreen small = Boards.open(917);
        assertTrue(swap(small, 2, 2, 2, 1));
        // Level 917 has fewer candies than leftover moves, and the win must still arrive.
        assertTrue(eventually(() -> shown(small, WinDialog.class) != null));
    }
}
