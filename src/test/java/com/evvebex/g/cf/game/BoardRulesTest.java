/*
 * Plays each special-candy and blocker rule on a small test layout: it opens the layout through
 * Boards.open, makes one swap, and checks the outcome. Boards.swap calls the board's trySwap
 * directly. Boards.eventually steps frames until a condition holds, and Boards.settle waits until
 * the root step is finished and the board is still. Short-lived states, such as a new bomb or an
 * uncovered ice cream, are polled with eventually right after the swap, while end states are read
 * after settle. Goal progress is read from the shared GameState target and count arrays through
 * left.
 */
package com.evvebex.g.cf.game;

import static com.evvebex.g.cf.game.Boards.at;
import static com.evvebex.g.cf.game.Boards.eventually;
import static com.evvebex.g.cf.game.Boards.onBoard;
import static com.evvebex.g.cf.game.Boards.swap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.data.types.ElemType;
import com.evvebex.g.cf.element.CakeElement;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.element.HoneyElement;
import com.evvebex.g.cf.element.MonsterActor;
import com.evvebex.g.cf.element.SuperCandyActor;
import com.evvebex.game.data.GameState;

import org.junit.Test;

/** Specials and blockers, each through a swap on a small layout. */
public class BoardRulesTest {

    /**
     * Looks up the target id in GameState.targets and returns the count at the same index of the
     * parallel GameState.counts array; the first match wins if an id is listed twice, and a
     * missing target fails the test instead of returning a default.
     */
    private static int left(int targetId) {
        for (int i = 0; i < GameState.targets.length; i++) {
            if (GameState.targets[i] == targetId) return GameState.counts[i];
        }
        throw new AssertionError("no target " + targetId);
    }

    /**
     * True only when the cell holds a ColorBombElement of exactly this bomb type; a plain candy,
     * another special or an empty cell gives false.
     */
    private static boolean bombAt(BoardScreen board, int col, int row, ElemColorBombType type) {
        Element element = at(board, col, row);
        return element instanceof ColorBombElement && ((ColorBombElement) element).getBombType() == type;
    }

    @Test
    public void fourInARowMakesALineBomb() {
        BoardScreen board = Boards.open(905);
        // The swap must be accepted, and the bomb is then polled at column 2, row 2 so the check
        // passes on the first frame it appears.
        assertTrue(swap(board, 2, 2, 2, 1));
        assertTrue(eventually(() -> bombAt(board, 2, 2, ElemColorBombType.Vertical)));
    }

    @Test
    public void anLMakesTheSurroundBomb() {
        BoardScreen board = Boards.open(906);
        assertTrue(swap(board, 2, 1, 2, 0));
        assertTrue(eventually(() -> bombAt(board, 2, 1, ElemColorBombType.Surround)));
    }

    @Test
    public void fiveInARowMakesASuperCandy() {
        BoardScreen board = Boards.open(907);
        assertTrue(swap(board, 2, 1, 2, 0));
        assertTrue(eventually(() -> at(board, 2, 1) instanceof SuperCandyActor));
    }

    @Test
    public void aMatchedLineBombClearsItsRow() {
        BoardScreen board = Boards.open(901);
        ((ColorBombElement) at(board, 0, 2)).setBombType(ElemColorBombType.Horizon);
        // Row 2 is captured before settle, because after the cascade those five cells may hold
        // other elements and the row could no longer be read back.
        assertTrue(swap(board, 2, 2, 2, 1));
        Array<Element> row = new Array<Element>();
        for (int col = 0; col < 5; col++) {
            row.add(at(board, col, 2));
        }
        // After settle, onBoard is false once an element has no parent, no cell, or a cell now
        // holding something else, so each captured element must have been removed.
        Boards.settle(board);
        for (Element element : row) {
            assertFalse(onBoard(element));
        }
    }

    @Test
    public void aSuperCandySwappedWithACandyClearsItsColour() {
        BoardScreen board = Boards.open(908);
        Element superCandy = at(board, 2, 2);
        Array<Element> reds = new Array<Element>();
        // Every candy of colour index 1 is collected before the swap; the count of 4 pins the
        // layout so the later check covers the whole colour.
        for (GridCell cell : board.cellList) {
            if (cell.getElement() instanceof ColorBombElement && ((ColorBombElement) cell.getElement()).getColorIndex() == 1) {
                reds.add(cell.getElement());
            }
        }
        assertEquals(4, reds.size);
        assertTrue(swap(board, 2, 2, 1, 2));
        Boards.settle(board);
        assertFalse(onBoard(superCandy));
        for (Element red : reds) {
            assertFalse(onBoard(red));
        }
    }

    @Test
    public void icedCandyStaysPutAndLosesALayerToAMatch() {
        BoardScreen board = Boards.open(909);
        ColorBombElement iced = (ColorBombElement) at(board, 0, 2);
        // One layer of ice at the start.
        assertEquals(1, iced.getLayers());
        // Swapping the iced candy itself is refused, and it stays the same object in its cell.
        assertFalse(swap(board, 0, 2, 0, 3));
        assertSame(iced, at(board, 0, 2));
        // A match elsewhere strips the layer, and the layer count is polled rather than read after
        // settle; the candy must still be on the board once it reaches 0.
        assertTrue(swap(board, 2, 2, 2, 1));
        assertTrue(eventually(() -> iced.getLayers() == 0));
        assertTrue(onBoard(iced));
    }

    @Test
    public void blockersBesideAMatchAreHitAndCount() {
        BoardScreen board = Boards.open(910);
        CakeElement cake = (CakeElement) at(board, 0, 3);
        HoneyElement honey = (HoneyElement) at(board, 1, 3);
        Element box = at(board, 2, 3);
        Element monster = at(board, 3, 2);
        assertTrue(swap(board, 2, 2, 2, 1));
        // Checked as it opens: a blast in the cascade after may clear the ice cream again.
        assertTrue("the gift box left its ice cream", eventually(() -> {
            // Any element of type Icecreams anywhere on the board passes, since the cell it opens
            // into is not fixed.
            for (Element element : board.elements) {
                if (element.getType() == ElemType.Icecreams) return true;
            }
            return false;
        }));
        Boards.settle(board);
        // The cake must have dropped to stage 1 or been removed, as the cascade may hit it more
        // than once.
        assertTrue(cake.getCakeStage() == 1 || !onBoard(cake));
        // Honey counts as hit once its lid image has no parent.
        assertNull(honey.getLidImage().getParent());
        assertFalse(onBoard(box));
        // The count for target 21 reaching 0 shows the box was counted as well as removed.
        assertEquals(0, left(21));
        assertFalse(onBoard(monster));
        assertEquals(0, left(202));
    }

    @Test
    public void onTheirTurnAMonsterJumpsOntoACandyBesideIt() {
        BoardScreen board = Boards.open(915);
        assertTrue(at(board, 6, 4) instanceof MonsterActor);
        assertTrue(swap(board, 2, 2, 2, 1));
        // The number of cells holding a MonsterActor rises from 1 to 2 once the monster at column
        // 6, row 4 has jumped onto a neighbour.
        assertTrue(eventually(() -> monsters(board) == 2));
        Boards.settle(board);
        // Either of the two neighbouring cells may receive the new monster, so both are accepted.
        assertTrue(at(board, 5, 4) instanceof MonsterActor || at(board, 6, 3) instanceof MonsterActor);
    }

    /**
     * Counts cells whose element is a MonsterActor; a cell with no element adds nothing.
     */
    private static int monsters(BoardScreen board) {
        int count = 0;
        for (GridCell cell : board.cellList) {
            if (cell.getElement() instanceof MonsterActor) count++;
        }
        return count;
    }

    @Test
    public void iceCreamOnAnArrowIsCollectedAndHamburgersFall() {
        BoardScreen board = Boards.open(912);
        Element iceCream = at(board, 2, 3);
        Element hamburger = at(board, 1, 3);
        assertTrue(swap(board, 2, 2, 2, 1));
        Boards.settle(board);
        // After settle the ice cream is gone and target 101 is at 0, while the hamburger is still
        // on the board with its row dropped from 3 to 2 or below.
        assertFalse(onBoard(iceCream));
        assertEquals(0, left(101));
        assertTrue(onBoard(hamburger));
        assertTrue(hamburger.getCell().getRow() <= 2);
    }

    @Test
    public void floorsUnderClearedCellsDropAndTheBreadIsCollected() {
        BoardScreen board = Boards.open(911);
        // Exactly one bread at the start; after settle the list is empty and target 251 is at 0,
        // so collecting the bread both removes it from board.breads and counts toward the goal.
        assertEquals(1, board.breads.size);
        assertTrue(swap(board, 2, 2, 2, 1));
        Boards.settle(board);
        // grid is indexed [column][row], so these are the floors at columns 0 and 1 of row 2, both
        // down to state 0.
        assertEquals(0, board.grid[0][2].getFloor().getState());
        assertEquals(0, board.grid[1][2].getFloor().getState());
        assertEquals(0, board.breads.size);
        assertEquals(0, left(251));
    }

    @Test
    public void linkedCellsCarryElementsAcrossTheGap() {
        BoardScreen board = Boards.open(913);
        // The three elements of row 3 are kept so that == can show the same objects reached row 1
        // through the linked cells, not just candies of the same kind.
        Element[] upper = {at(board, 0, 3), at(board, 1, 3), at(board, 2, 3)};
        assertTrue(swap(board, 2, 1, 2, 0));
        assertTrue(eventually(() -> at(board, 0, 1) == upper[0] && at(board, 1, 1) == upper[1]
                && at(board, 2, 1) == upper[2]));
    }
}
