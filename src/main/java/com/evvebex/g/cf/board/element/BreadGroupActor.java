/*
 * Covers a rectangle of grid cells with a single bread icon and reports when the floor under all
 * of them is gone. The constructor turns a type code into a footprint in cells and sizes the actor
 * to that many root cells. It then collects the covered cells starting at the root's column and
 * row, and isCleared checks their floor states.
 */
package com.evvebex.g.cf.board.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.element.GridCell;

import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class BreadGroupActor extends Actor {

    private Array<GridCell> cells = new Array<GridCell>();
    private TextureRegion icon;

    /**
     * Types map to widths and heights as follows: 0 or unknown gives 1x1, 1 gives 2x2, and 2 gives
     * 3 columns by 2 rows. For example, type 2 with 80-pixel cells gives a 240 by 160 actor.
     */
    public BreadGroupActor(int type, GridCell root) {
        int w, h;
        switch (type) {
            case 0: { // 1x1
                w = 1;
                h = 1;
                break;
            }
            case 1: { // 2x2
                w = 2;
                h = 2;
                break;
            }
            case 2: { // 2x3
                w = 3;
                h = 2;
                break;
            }
            default: { // 1x1
                w = 1;
                h = 1;
                break;
            }
        }
        icon = ViewHelper.loadRegion("element/mianbao-icon.png");
        setWidth(root.getWidth() * w);
        setHeight(root.getHeight() * h);

        int rc = root.getCol(), rr = root.getRow();
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // The grid is indexed column first. The footprint must fit inside the grid from
                // the root, and empty (null) slots are skipped.
                GridCell cell = root.getGrid()[rc + j][rr + i];
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
    }

    public static int getTargetId() {
        return CollectTargetType.UnderBread.getTargetId();
    }

    /**
     * A cell with no floor counts as cleared, so an empty cell list also returns true. Only a
     * floor state above zero blocks clearing.
     */
    public final boolean isCleared() {
        for (GridCell cell : cells) {
            if (cell.getFloor() == null) continue;
            if (cell.getFloor().state > 0) return false;
        }
        return true;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        DrawUtil.drawRegionAtActor(batch, parentAlpha, icon, this);
    }
}
