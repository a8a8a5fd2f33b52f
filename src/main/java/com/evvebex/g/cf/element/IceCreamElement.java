/*
 * A collectable element of type Icecreams whose image is picked by using its flavor as an index
 * into the cream image list. It has the same additive glow pass as the other glowing elements.
 * Flavor 0 reports the first collect item target, and any other flavor reports the second.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemType;
import com.evvebex.game.res.AssetPaths;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class IceCreamElement extends Element
{

	private int flavor;
	private TextureRegion icon;

	public IceCreamElement(int flavor)
	{
		this.flavor = flavor;
		// Flavor is a 0-based index here, unlike ColorBombElement's 1-based color index.
		icon = ViewHelper.loadRegion(AssetPaths.creamImages[flavor]);
		this.setSize(icon.getRegionWidth(), icon.getRegionHeight());
		type = ElemType.Icecreams;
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
			// The second pass with additive blending brightens the icon. The old blend function is
			// put back right after it.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			DrawUtil.drawRegionAtActor(batch, parentAlpha, icon, this);
			batch.setBlendFunction(src, dst);
		}
	}

	@Override
	public final int getTargetId()
	{
		return flavor == 0 ? CollectTargetType.CollectItem1.getTargetId() : CollectTargetType.CollectItem2.getTargetId();
	}

}
