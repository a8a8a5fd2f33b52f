/*
 * A board square that holds one current element plus a list of elements, draws a checkerboard
 * background with an optional arrow, and knows its column and row in the shared grid array so
 * neighbor can find adjacent cells. Cells form a tree through parentCell and childCells, and a
 * chain through linkedBefore and linkedAfter. root walks up the parent links. countWeight sums the
 * empty cells over the child tree, and the root's marked flag limits which children count.
 * drawDebug shows the selection, the link to the parent and the mark, and writes the cached weight
 * into the label.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.data.types.Direction;
import com.evvebex.g.cf.board.element.BreadActor;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class GridCell extends Actor {

    /**
     * Optional. When set, drawDebug fills it with the cached weight.
     */
    public Label label;

    private Element element;
    private boolean selected, marked, showArrow;

    private GridCell linkedBefore;
    private GridCell linkedAfter;

    private ScrollPane scrollPane;

    private BreadActor floor;
    private Group group;
    private GridCell parentCell;
    private Array<Element> elements = new Array<Element>();
    private Array<GridCell> childCells = new Array<GridCell>();
    /**
     * Holds the result of the last forced countWeight call, and is returned unchanged when force
     * is false.
     */
    private int weight = 0;
    private int col, row;
    private TextureRegion background;
    /**
     * Indexed as [col][row]. neighbor reads it for both lookup and bounds.
     */
    private GridCell[][] grid;
    private TextureRegion arrowRegion;

    public GridCell(GridCell[][] grid, int col, int row) {
        // Initialize member fields.
        this.col = col;
        this.row = row;
        // Matching parity gives a checkerboard: (0,0) and (1,1) use diban2, while (1,0) and (0,1)
        // use diban1.
        if (col % 2 == row % 2) {
            background = ViewHelper.loadRegion("element/diban2.png");
        } else {
            background = ViewHelper.loadRegion("element/diban1.png");
        }
        // Size the cell to its background.
        this.setSize(background.getRegionWidth(), background.getRegionHeight());
        this.grid = grid;
        arrowRegion = ViewHelper.loadRegion("element/xiangxiajiantou.png");
    }

    public final Array<Element> getElements() {
        return elements;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final GridCell getParentCell() {
        return parentCell;
    }

    /**
     * Recounts the weight when {@code force} is set,
     * otherwise returns the last counted value.
     */
    public final int countWeight(boolean force) {
        if (force) {
            // A cell adds 1 when it has no element, plus the weight of each counted child.
            // Example: an empty cell with one empty leaf child and one filled leaf child weighs 1
            // + 1 + 0 = 2.
            int _weight = 0;
            if (element == null)
                _weight++;
            // When the root is marked, a child counts only if its parentCell or linkedAfter points
            // back to this cell. Every recursive call walks up to the root again to check this.
            if (this.root().marked) {
                for (GridCell cell : childCells)
                    if (cell.parentCell == this
                            || cell.linkedAfter == this)
                        _weight += cell.countWeight(true);
            } else
                for (GridCell cell : childCells)
                    _weight += cell.countWeight(true);
            // The cache is written only on a forced count, so readers that pass false see the last
            // forced result.
            weight = _weight;
        }
        return weight;
    }

    public final BreadActor getFloor() {
        return floor;
    }

    public final void setFloor(BreadActor floor) {
        this.floor = floor;
    }

    public final void setParentCell(GridCell parentCell) {
        this.parentCell = parentCell;
    }

    public final Array<GridCell> getChildCells() {
        return childCells;
    }

    public final ScrollPane getScrollPane() {
        return scrollPane;
    }

    public final void setScrollPane(ScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    public final Group getGroup() {
        return group;
    }

    public final void setGroup(Group group) {
        this.group = group;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final boolean isArrowShown() {
        return showArrow;
    }

    public final void showArrow(boolean shown) {
        this.showArrow = shown;
    }

    public final GridCell getLinkedBefore() {
        return linkedBefore;
    }

    public final void setLinkedBefore(GridCell linkedBefore) {
        this.linkedBefore = linkedBefore;
    }

    public final GridCell getLinkedAfter() {
        return linkedAfter;
    }

    public final void setLinkedAfter(GridCell linkedAfter) {
        this.linkedAfter = linkedAfter;
    }

    public final GridCell[][] getGrid() {
        return grid;
    }

    public final GridCell neighbor(Direction direction) {
        // Up adds 1 to the row and Down subtracts 1, while Left subtracts 1 from the column and
        // Right adds 1. From (2,3), LeftDown gives (1,2). Each switch leaves a coordinate
        // unchanged for directions it does not list.
        int col = this.col, row = this.row;
        switch (direction) {
            case Down:
            case LeftDown:
            case RightDown:
                row -= 1;
                break;
            case Up:
            case LeftUp:
            case RightUp:
                row += 1;
                break;
        }
        switch (direction) {
            case Left:
            case LeftDown:
            case LeftUp:
                col -= 1;
                break;
            case Right:
            case RightDown:
            case RightUp:
                col += 1;
                break;
        }
        // Positions outside the grid give null. The row bound uses column 0's length for every
        // column, so this relies on the grid being rectangular.
        return (col < 0 || row < 0 || col >= grid.length || row >= grid[0].length) ? null : grid[col][row];
    }

    public final int getCol() {
        return col;
    }

    public final int getRow() {
        return row;
    }

    public final Element getElement() {
        return element;
    }

    public final void setElement(Element element) {
        this.element = element;
        // The back-link keeps the element's getCell pointing here. Passing null clears only this
        // side and leaves the previous element's cell field as it was.
        if (element != null) element.cell = this;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // Draw the background first.
        DrawUtil.drawRegionAtActor(batch, parentAlpha, background, this);
        if(showArrow) {
        	// The arrow is centred horizontally and straddles the bottom edge, with half of it
        	// below getY.
        	batch.draw(arrowRegion, getX() + getWidth() / 2 - arrowRegion.getRegionWidth() / 2.0f, getY() - arrowRegion.getRegionHeight() / 2.0f);
        }
    }

    @Override
    public final void drawDebug(ShapeRenderer shapes) {
        super.drawDebug(shapes);
        // The renderer's type and color are saved here and put back at the end, so drawing that
        // follows is unaffected.
        ShapeType oldType = shapes.getCurrentType();
        Color oldColor = shapes.getColor().cpy();
        if (selected) {
            shapes.set(ShapeType.Line);
            shapes.setColor(Color.WHITE);
            // The radius is four fifths of half the width: a width of 100 gives 100 / 2 / 5 * 4 =
            // 40.
            shapes.circle(this.getX() + this.getWidth() / 2,
                    this.getY() + this.getHeight() / 2,
                    this.getWidth() / 2 / 5 * 4);
            shapes.line(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight());
            shapes.line(this.getX(), this.getY() + this.getHeight(), this.getX() + this.getWidth(), this.getY());
        }
        else {
            shapes.set(ShapeType.Line);
            if (parentCell != null) {
                // The line runs from this centre toward the parent's centre, scaling the grid
                // offset by this cell's size. It lands on the parent only when neighbouring cells
                // share that size.
                shapes.line(this.getX() + this.getWidth() / 2,
                        this.getY() + this.getHeight() / 2,
                        this.getX() + this.getWidth() / 2 + (parentCell.col - this.col) * this.getWidth(),
                        this.getY() + this.getHeight() / 2 + (parentCell.row - this.row) * this.getHeight(),
                        Color.WHITE, Color.RED);
            }
        }
        if (marked) {
            shapes.set(ShapeType.Filled);
            shapes.setColor(Color.GREEN);
            shapes.circle(this.getX() + 5, this.getY() + 5, 2.5f);
        }
        if (label != null)
            label.setText(String.valueOf(countWeight(false)));
        shapes.set(oldType);
        shapes.setColor(oldColor);
    }

    public final GridCell root() {
        // Returns the topmost ancestor, or this cell when it has no parent.
        GridCell root = null, parent = parentCell, self = this;
        while (parent != null) {
            parent = (root = parent).parentCell;
        }
        return root != null ? root : self;
    }

    @Override
    public final String toString() {
        return "ElemBox[" + col + "," + row + "]";
    }

}
