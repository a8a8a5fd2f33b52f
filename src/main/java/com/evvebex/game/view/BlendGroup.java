/*
 * A group that draws all its children with additive blending and turns blending on for that pass.
 * Afterwards it puts back both the previous blend function and the previous blending on/off state.
 */
package com.evvebex.game.view;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public final class BlendGroup extends Group {

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        boolean enabled = batch.isBlendingEnabled();
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.draw(batch, parentAlpha);
        // Blending is switched off again only if it was off before the group drew.
        if (!enabled) batch.disableBlending();
        batch.setBlendFunction(src, dst);
    }

}
