/*
 * Each template describes a three-cell shape around a Color cell: two more cells at fixed column
 * and row offsets, with one of the three chosen as the target plus a direction. matches checks
 * that both offsets fall inside the grid and that all three cells hold Color elements. It then
 * requires the target and its neighbour in that direction to be collectable. matchesSameColor also
 * requires all three to share a colour index. Both fill a cells buffer owned by the instance,
 * which getCells returns, so read it before the same template is checked again.
 */
package com.evvebex.game.data;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.data.types.Direction;
import com.evvebex.g.cf.data.types.ElemType;

public final class MatchPattern {

    /**
     * Column (dx) and row (dy) offsets from the checked cell to the second and third cells of the
     * shape.
     */
    private int dx1, dy1, dx2, dy2;
    /**
     * Index 0 to 2 into cells, choosing which of the three is the target.
     */
    private int targetIndex;
    private Direction direction;
    /**
     * Reused by every call: slot 0 is the checked cell and slots 1 and 2 are the offset cells.
     * After a false result it may hold cells from this call or an earlier one.
     */
    private GridCell[] cells = new GridCell[3];

    private MatchPattern(int dx1, int dy1, int dx2, int dy2,
                         int targetIndex, Direction direction) {
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx2 = dx2;
        this.dy2 = dy2;
        this.targetIndex = targetIndex;
        this.direction = direction;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public boolean matches(GridCell[][] grids, GridCell cell) {
        if (cell == null
                || cell.getElement() == null
                || cell.getElement().getType() != ElemType.Color) {
            return false;
        }
        int x1 = cell.getCol() + dx1, y1 = cell.getRow() + dy1;
        int x2 = cell.getCol() + dx2, y2 = cell.getRow() + dy2;
        // The grid is indexed [column][row], and reading grids[0] requires at least one column.
        int cols = grids.length;
        int rows = grids[0].length;
        // For example, a cell in column 0 with offset dx1 = -1 gives x1 = -1, so the pattern is
        // rejected before any cell is read.
        if (x1 < 0 || x1 >= cols || y1 < 0 || y1 >= rows
                || x2 < 0 || x2 >= cols || y2 < 0 || y2 >= rows) {
            return false;
        }

        cells[0] = cell;
        cells[1] = grids[x1][y1];
        cells[2] = grids[x2][y2];

        // 是否符合条件
        for (int i = 1; i < cells.length; i++) {
            GridCell pcell = cells[i];
            if (pcell == null
                    || pcell.getElement() == null
                    || pcell.getElement().getType() != ElemType.Color) {
                return false;
            }
        }

        // 是否反向符合
        GridCell target = cells[targetIndex];
        GridCell next = target.neighbor(direction);
        if (!target.getElement().isCollectable()
                || next == null
                || next.getElement() == null
                || !next.getElement().isCollectable()) {
            return false;
        }

        return true;
    }

    public boolean matchesSameColor(GridCell[][] grids, GridCell cell) {
        if (cell == null
                || cell.getElement() == null
                || cell.getElement().getType() != ElemType.Color) {
            return false;
        }
        // The cast assumes that every element of type Color is a ColorBombElement; otherwise it
        // throws.
        ColorBombElement srcElem = (ColorBombElement) cell.getElement();
        int x1 = cell.getCol() + dx1, y1 = cell.getRow() + dy1;
        int x2 = cell.getCol() + dx2, y2 = cell.getRow() + dy2;
        int cols = grids.length;
        int rows = grids[0].length;
        if (x1 < 0 || x1 >= cols || y1 < 0 || y1 >= rows
                || x2 < 0 || x2 >= cols || y2 < 0 || y2 >= rows) {
            return false;
        }

        cells[0] = cell;
        cells[1] = grids[x1][y1];
        cells[2] = grids[x2][y2];

        // 是否符合条件
        for (int i = 1; i < cells.length; i++) {
            GridCell pcell = cells[i];
            if (pcell == null
                    || pcell.getElement() == null
                    || pcell.getElement().getType() != ElemType.Color) {
                return false;
            }
            ColorBombElement eleme = (ColorBombElement) pcell.getElement();
            if (eleme.getColorIndex() != srcElem.getColorIndex()) {
                return false;
            }
        }

        // 是否反向符合
        GridCell target = cells[targetIndex];
        GridCell next = target.neighbor(direction);
        if (!target.getElement().isCollectable()
                || next == null
                || next.getElement() == null
                || !next.getElement().isCollectable()) {
            return false;
        }

        return true;
    }

    public GridCell[] getCells() {
        return cells;
    }

    public static final Array<MatchPattern> templates = new Array<MatchPattern>();

    static {
        // For example, (0, 1, 0, 3, 2, Down) on the cell at (c, r) takes (c, r+1) and (c, r+3);
        // the target is cells[2] at (c, r+3), which must be collectable, and so must its Down
        // neighbour. There are sixteen templates.
        templates.addAll(new MatchPattern(-1, 1, -1, 2, 0, Direction.Left),
                new MatchPattern(-1, 1, 0, 2, 1, Direction.Right),
                new MatchPattern(0, 1, -1, 2, 2, Direction.Right),
                new MatchPattern(0, 1, 0, 3, 2, Direction.Down),
                new MatchPattern(0, 2, 0, 3, 0, Direction.Up),
                new MatchPattern(0, 1, 1, 2, 2, Direction.Left),
                new MatchPattern(1, 1, 0, 2, 1, Direction.Left),
                new MatchPattern(1, 1, 1, 2, 0, Direction.Right),
                new MatchPattern(1, 1, 2, 1, 0, Direction.Up),
                new MatchPattern(1, 1, 2, 0, 1, Direction.Down),
                new MatchPattern(1, 0, 2, 1, 2, Direction.Down),
                new MatchPattern(1, 0, 3, 0, 2, Direction.Left),
                new MatchPattern(2, 0, 3, 0, 0, Direction.Right),
                new MatchPattern(1, 0, 2, -1, 2, Direction.Up),
                new MatchPattern(1, -1, 2, -1, 0, Direction.Down),
                new MatchPattern(1, -1, 2, 0, 1, Direction.Up));
    }
}
