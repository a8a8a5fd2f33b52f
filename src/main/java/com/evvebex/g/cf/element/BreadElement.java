/*
 * A collectable board element that draws one fixed image at the actor's bounds and reports the
 * Bread collect target id. When glow is set, it draws the image a second time with additive
 * blending, then puts back the batch's previous blend function so later draws are unaffected.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class BreadElement extends Element
{

	private TextureRegion icon = ViewHelper.loadRegion("element/hanbao.png");

	public BreadElement()
	{
		// Sizing the actor from the region lets drawRegionAtActor show the image at its native
		// pixel size.
		this.setSize(icon.getRegionWidth(), icon.getRegionHeight());
		type = ElemType.Bread;
		collectable = true;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		DrawUtil.drawRegionAtActor(batch, parentAlpha, icon, this);
		if (glow)
		{
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			// Source alpha with GL_ONE adds the second pass on top of the first, which brightens
			// it.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			DrawUtil.drawRegionAtActor(batch, parentAlpha, icon, this);
			batch.setBlendFunction(src, dst);
		}
	}

	@Override
	public final int getTargetId()
	{
		return CollectTargetType.Bread.getTargetId();
	}

}
