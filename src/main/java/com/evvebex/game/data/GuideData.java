/*
 * Describes one guide step: its type, Eliminate or Click, which grid cells it unlocks, whether the
 * target zone unlocks, and the labels, images and polylines it shows. Each field starts as Click
 * with empty arrays, so an unfilled guide is a Click step with nothing attached.
 */
package com.evvebex.game.data;

import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.GridCell;

public final class GuideData {

    public enum GuideType {
        Eliminate, Click
    }

    public GuideType type = GuideType.Click;

    public Array<GridCell> unlockBoxes = new Array<GridCell>();

    public boolean unlockTargetZone;

    public Array<Label> messages = new Array<Label>();

    public Array<Image> pictures = new Array<Image>();
    
    public Array<Polyline> guideLines = new Array<Polyline>();

    @Override
    public String toString() {
        // Reports only the counts of messages and pictures, not their contents, and leaves guide
        // lines out.
        return android.support.graphics.drawable.GameUtils.Helpers.format("GuideData{" +
                        "type[%s],unlockBoxs[%s]," +
                        "isUnlockTargetZone[%s]," +
                        "msgCount[%d],picCount[%d]" +
                        "}",
                type, unlockBoxes, unlockTargetZone,
                messages.size, pictures.size);
    }
}
