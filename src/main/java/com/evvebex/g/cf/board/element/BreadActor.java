/*
 * Shows one floor tile whose picture follows an integer state. setState picks a region from the
 * floor images: states 0 and below, and state 1, use the first image; states 2 and above use the
 * second.
 */
package com.evvebex.g.cf.board.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.game.res.AssetPaths;

import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class BreadActor extends Actor {

    private TextureRegion region;
    int state = 1;

    /**
     * setState must run before setSize, because region is null until setState has loaded it.
     */
    public BreadActor(int state) {
        setState(state);
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public final int getState() {
        return state;
    }

    public final void setState(int i) {
        state = i;

        // Later calls to setState swap the picture but do not resize the actor.
        if (i <= 0) region = ViewHelper.loadRegion(AssetPaths.floorImages[0]);
        else if (i < 3) region = ViewHelper.loadRegion(AssetPaths.floorImages[i - 1]);
        else if (i > 2) region = ViewHelper.loadRegion(AssetPaths.floorImages[1]);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        DrawUtil.drawRegionAtActor(batch, parentAlpha, region, this);
    }

}
