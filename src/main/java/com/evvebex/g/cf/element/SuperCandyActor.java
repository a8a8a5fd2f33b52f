package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

/**
 * A collectable SuperCandy element drawn from one image. When glow is set, it draws the image a
 * second time with additive blending.
 */
public final class SuperCandyActor extends Element {

    private TextureRegion candyImage;

    public SuperCandyActor() {
        candyImage = ViewHelper.loadRegion("element/wannengwangguo.png");
        collectable = true;
        setSize(candyImage.getRegionWidth(), candyImage.getRegionHeight());
        type = ElemType.SuperCandy;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        DrawUtil.drawRegionAtActor(batch, parentAlpha, candyImage, this);
        if (glow) {
            // The batch's blend functions are saved and then restored after the glow pass, so
            // elements drawn later keep normal blending.
            int src = batch.getBlendSrcFunc();
            int dst = batch.getBlendDstFunc();
            // Source-alpha with one adds the second copy's colour onto the first, which brightens
            // the candy.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            DrawUtil.drawRegionAtActor(batch, parentAlpha, candyImage, this);
            batch.setBlendFunction(src, dst);
        }
    }
}
