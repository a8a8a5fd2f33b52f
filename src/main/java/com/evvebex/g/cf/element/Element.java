/*
 * Base actor for board elements. It holds the element type, its owning cell, and the collectable
 * and glow flags, which subclasses in this package set directly. getSequence creates one
 * SequenceAction on demand and attaches it to the actor, so callers can queue steps in order. act
 * drops that reference once the sequence is no longer among the actor's actions, so the next
 * getSequence call starts a fresh one. activate, deactivate and getTargetId are empty defaults
 * that subclasses override.
 */
package com.evvebex.g.cf.element;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.data.types.ElemType;

public class Element extends Actor
{

	ElemType type;
	/**
	 * GridCell.setElement sets this back-link.
	 */
	GridCell cell;
	boolean collectable;
	boolean glow;

	private SequenceAction sequence;
	/**
	 * Returned as the live list, so callers edit it in place.
	 */
	private Array<GridCell> attachedCells = new Array<GridCell>();

	public final GridCell getCell()
	{
		return cell;
	}

	public final ElemType getType()
	{
		return type;
	}

	public final Array<GridCell> getAttachedCells()
	{
		return attachedCells;
	}

	public boolean isCollectable()
	{
		return collectable;
	}

	public final void setGlow(boolean glow)
	{
		this.glow = glow;
	}

	public final SequenceAction getSequence()
	{
		if (sequence == null)
		{
			sequence = new SequenceAction();
			this.addAction(sequence);
		}
		return sequence;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		if (sequence != null)
			if (!hasActions() || !getActions().contains(sequence, true))
				sequence = null;
	}

	@Override
	public String toString()
	{
		return "{Elem>" + "T[" + type + "]" + "H[" + hashCode() + "]" + "}";
	}

	public void activate()
	{

	}

	public void deactivate()
	{

	}

	public int getTargetId()
	{
		return 0;
	}

}
