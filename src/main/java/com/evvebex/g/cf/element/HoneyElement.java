/*
 * A non-collectable element of type Honey that draws a jar region itself. It keeps a separate lid
 * image as a sibling in the same parent, moved along whenever this element's position changes. It
 * reports the Honey collect target id, and getLidImage returns the lid as its own actor.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.util.DrawUtil;
import per.sunmes.lesrb.util.ViewHelper;

public final class HoneyElement extends Element
{

	private TextureRegion jarRegion;
	private Image lidImage;

	public HoneyElement()
	{
		collectable = false;
		type = ElemType.Honey;
		jarRegion = ViewHelper.loadRegion("element/niunai-pingzi.png");
		lidImage = ViewHelper.createImage("element/niunai-gaizi.png");
		this.setSize(jarRegion.getRegionWidth(), jarRegion.getRegionHeight());
	}

	@Override
	protected final void positionChanged()
	{
		// The lid is a separate actor, so this hook is the only thing that keeps it over the jar
		// when the element moves.
		lidImage.setPosition(this.getX(), this.getY());
	}

	@Override
	protected final void setParent(Group parent)
	{
		super.setParent(parent);
		// The lid joins the parent after this actor, so it draws above the jar. It is placed at
		// the element's current position when it is added.
		if (parent != null)
		{
			parent.addActor(lidImage);
			lidImage.setPosition(this.getX(), this.getY());
		}
	}

	@Override
	public final int getTargetId()
	{
		return CollectTargetType.Honey.getTargetId();
	}

	public final Image getLidImage()
	{
		return lidImage;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		DrawUtil.drawRegionAtActor(batch, parentAlpha, jarRegion, this);
	}

}
