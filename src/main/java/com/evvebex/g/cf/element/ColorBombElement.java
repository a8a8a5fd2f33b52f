/*
 * A collectable color element whose image depends on a 1-based color index, an optional bomb type
 * and a count of overlay layers. The constructor, setLayers and setBombType each rebuild the
 * regions through updateImages. isCollectable holds only while layers is zero or below. activate
 * starts a pulse that act advances each frame and draw renders as a growing, fading additive copy,
 * and deactivate stops it. getTargetId maps the color index onto the six Color targets.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.data.types.ElemType;
import com.evvebex.game.res.AssetPaths;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class ColorBombElement extends Element
{

	private TextureRegion baseRegion;
	private TextureRegion overlayRegion;

	/**
	 * Null until setBombType is called. Null and any type not listed in updateImages both pick the
	 * plain image set.
	 */
	private ElemColorBombType bombType;

	private boolean pulsing;
	private float pulseScale;
	private int colorIndex;
	private int layers = 0;
	/**
	 * The pulse copy grows from scale 1 to this value over pulseDuration seconds, then starts
	 * again.
	 */
	private float maxPulseScale = 1.25f;
	/**
	 * This starts equal to pulseDuration, so the first act after activate wraps it to 0 and the
	 * pulse begins at scale 1.
	 */
	private float pulseTime = 0.5f;
	private float pulseDuration = 0.5f;

	/**
	 * Target ids by color index, which starts at 1.
	 */
	private int[] targetIds = new int[] { CollectTargetType.Color1.getTargetId(), CollectTargetType.Color2.getTargetId(),
			CollectTargetType.Color3.getTargetId(), CollectTargetType.Color4.getTargetId(), CollectTargetType.Color5.getTargetId(),
			CollectTargetType.Color6.getTargetId() };

	public ColorBombElement(int colorIndex)
	{
		type = ElemType.Color;
		this.colorIndex = colorIndex;
		// updateImages must run before setSize because baseRegion stays null until it has run.
		updateImages();
		this.setSize(baseRegion.getRegionWidth(), baseRegion.getRegionHeight());
		collectable = true;
	}

	public final int getLayers()
	{
		return layers;
	}

	public final void setLayers(int layers)
	{
		this.layers = layers;
		updateImages();
	}

	public final ElemColorBombType getBombType()
	{
		return bombType;
	}

	public final void setBombType(ElemColorBombType type)
	{
		this.bombType = type;
		updateImages();
	}

	public final int getColorIndex()
	{
		return colorIndex;
	}

	@Override
	public final boolean isCollectable()
	{
		return layers <= 0;
	}

	private void updateImages()
	{
		if (bombType != null)
			switch (bombType)
			{
			case Surround:
				baseRegion = ViewHelper.loadRegion(AssetPaths.sugarSkill2Images[colorIndex - 1]);
				break;
			case Horizon:
				baseRegion = ViewHelper.loadRegion(AssetPaths.sugarSkill3Images[colorIndex - 1]);
				break;
			case Vertical:
				baseRegion = ViewHelper.loadRegion(AssetPaths.sugarSkill1Images[colorIndex - 1]);
				break;
			default:
				baseRegion = ViewHelper.loadRegion(AssetPaths.sugarImages[colorIndex - 1]);
				break;
			}
		else
			baseRegion = ViewHelper.loadRegion(AssetPaths.sugarImages[colorIndex - 1]);
		// The layer count picks the overlay: 0 gives none, 1 gives the first overlay image, and
		// any other value, including a negative one, gives the second.
		if (layers == 0)
		{
			overlayRegion = null;
		}
		else if (layers == 1)
			overlayRegion = ViewHelper.loadRegion(AssetPaths.iceBlockImages[0]);
		else
		{
			overlayRegion = ViewHelper.loadRegion(AssetPaths.iceBlockImages[1]);
		}
	}

	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		DrawUtil.drawRegionAtActor(batch, parentAlpha, baseRegion, this);
		// An overlay suppresses the glow pass, because glow is drawn only when there is no
		// overlay.
		if (overlayRegion != null)
		{
			DrawUtil.drawRegionAtActor(batch, parentAlpha, overlayRegion, this);
		}
		else if (glow)
		{
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			DrawUtil.drawRegionAtActor(batch, parentAlpha, baseRegion, this);
			batch.setBlendFunction(src, dst);
		}
		if (pulsing)
		{
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			// Alpha falls linearly as the pulse grows, and the origin at the centre makes the copy
			// scale around the middle. At pulseTime 0.25 of 0.5, alpha is halved and the scale is
			// 1.125.
			DrawUtil.drawColoredRegion(batch, parentAlpha * ((pulseDuration - pulseTime) / pulseDuration), baseRegion, this.getColor(),
					this.getX(), this.getY(), this.getWidth() / 2, this.getHeight() / 2, this.getWidth(), this.getHeight(), pulseScale,
					pulseScale, 0);
			batch.setBlendFunction(src, dst);
		}
	}

	@Override
	public final void act(float delta)
	{
		super.act(delta);
		if (pulsing)
		{
			pulseTime += delta;
			if (pulseTime >= pulseDuration)
				pulseTime = 0;
			// Worked example: with pulseTime 0.25, this gives 1 + 0.25 / 0.5 * (1.25 - 1) = 1.125.
			pulseScale = 1 + (pulseTime / pulseDuration * (maxPulseScale - 1));
		}
	}

	@Override
	public final void activate()
	{
		pulsing = true;
		pulseScale = 1;
	}

	@Override
	public final void deactivate()
	{
		pulsing = false;
	}

	@Override
	public final int getTargetId()
	{
		// Color index 1 reads targetIds[0], which is the Color1 target.
		return targetIds[colorIndex - 1];
	}

}
