/*
 * A non-collectable element that draws a box base itself, while a separate lid image is added to
 * the same parent and kept at the element's position. setItems supplies parallel arrays of item
 * ids and counts. getTargetId picks one id with the counts as weights, and getCount and
 * decreaseCount work only on the first count. setItems must run before getCount or decreaseCount,
 * since both read counts directly.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.RandomUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class GiftBoxElement extends Element
{

	private TextureRegion boxRegion;
	private Image lidImage;

	private int[] itemIds, counts;
	private boolean singleItem;

	public GiftBoxElement(int flavor)
	{
		collectable = false;
		type = ElemType.ItemBox;
		// Flavor 1 selects the lihe2 pair of images, and any other value selects the lihe1 pair.
		if (flavor == 1)
		{
			boxRegion = ViewHelper.loadRegion("element/lihe2-di.png");
			lidImage = ViewHelper.createImage("element/lihe2-ding.png");
		}
		else
		{
			boxRegion = ViewHelper.loadRegion("element/lihe1-di.png");
			lidImage = ViewHelper.createImage("element/lihe1-ding.png");
		}
		this.setSize(boxRegion.getRegionWidth(), boxRegion.getRegionHeight());
	}

	public final boolean isSingleItem()
	{
		return singleItem;
	}

	@Override
	protected final void positionChanged()
	{
		// The lid is its own actor, so it follows this element only because of this hook.
		lidImage.setPosition(this.getX(), this.getY());
	}

	@Override
	protected final void setParent(Group parent)
	{
		super.setParent(parent);
		// Group.addActor adds this actor to its children before calling setParent. The lid is
		// therefore added after it and draws above the base.
		if (parent != null)
		{
			parent.addActor(lidImage);
			lidImage.setPosition(this.getX(), this.getY());
		}
	}

	@Override
	public final int getTargetId()
	{
		// With no items set, this reports target id 0, the same as the Element default.
		if (itemIds == null)
			return 0;
		else
		{
			int i = RandomUtil.randomWeightedIndex(counts);
			return itemIds[i];
		}
	}

	public final int getCount()
	{
		return counts[0];
	}

	public final void decreaseCount()
	{
		counts[0]--;
	}

	public final void setItems(int[] itemIds, int[] counts)
	{
		this.itemIds = itemIds;
		this.counts = counts;
		// singleItem becomes true only when exactly one item id is given.
		if (itemIds.length == 1)
			singleItem = true;
	}

	public final Image getLidImage()
	{
		return lidImage;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		DrawUtil.drawRegionAtActor(batch, parentAlpha, boxRegion, this);
	}

}
