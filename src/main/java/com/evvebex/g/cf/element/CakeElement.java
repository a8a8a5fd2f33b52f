/*
 * A board element of type Cake that shows one of five frames chosen by its stage, and reports the
 * Cake collect target id. The frame array is static and is filled by the first constructor call,
 * so every later instance reuses the same regions.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemType;
import com.evvebex.game.res.AssetPaths;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class CakeElement extends Element
{

	private static TextureRegion[] frames;
	private int stage;

	public CakeElement(int stage)
	{
		if (frames == null)
			frames = new TextureRegion[] { ViewHelper.loadRegion(AssetPaths.iceCakeImages[0]),
					ViewHelper.loadRegion(AssetPaths.iceCakeImages[1]), ViewHelper.loadRegion(AssetPaths.iceCakeImages[2]),
					ViewHelper.loadRegion(AssetPaths.iceCakeImages[3]), ViewHelper.loadRegion(AssetPaths.iceCakeImages[4]) };
		// A stage of zero or below becomes 1, so a new cake starts on the first frame.
		this.stage = stage <= 0 ? 1 : stage;
		this.setSize(frames[0].getRegionWidth(), frames[0].getRegionHeight());
		type = ElemType.Cake;
	}

	public final int getCakeStage()
	{
		return stage;
	}

	public final void setCakeStage(int stage)
	{
		this.stage = stage;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		// Stage is 1-based, so stage 3 draws frames[2]. setCakeStage stores any value unchecked,
		// so values below 1 fall back to the first frame and values above five fall back to the
		// last.
		if (stage <= 0)
		{
			DrawUtil.drawRegionAtActor(batch, parentAlpha, frames[0], this);
		}
		else if (stage > frames.length)
		{
			DrawUtil.drawRegionAtActor(batch, parentAlpha, frames[frames.length - 1], this);
		}
		else
		{
			DrawUtil.drawRegionAtActor(batch, parentAlpha, frames[stage - 1], this);
		}
	}

	@Override
	public final int getTargetId()
	{
		return CollectTargetType.Cake.getTargetId();
	}

}
