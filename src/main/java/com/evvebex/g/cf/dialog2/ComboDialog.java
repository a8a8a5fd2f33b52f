/*
 * Shows a popup with a bouncing gift box; the first touch on the box hands showEffect to
 * AdManager.showGiftVideo, and when that listener runs it opens the lid, fades the dialog and
 * plays a light burst. The constructor builds everything inside root and places it from the
 * popup's own width and height. It also starts looping actions on the light, the box and the hand
 * hint. The triggered flag stops the ad call from running again for this instance. getAnchorX and
 * getAnchorY read an anchor actor that only showEffect creates.
 */
package com.evvebex.g.cf.dialog2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.common.AdManager;
import com.evvebex.game.data.GameState;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.ui.Popup;
import per.sunmes.lesrb.util.ViewHelper;

public final class ComboDialog extends Popup {
	Image shade;
	Group root;
	private Image panel;
	private Image closeButton;
	private Image handHint;
	Group giftBox;
	Image boxFrame;
	Image boxLid;
	public GameListener onComplete;
	
	private boolean triggered;
	
	/**
	 * Null until showEffect runs, so getAnchorX and getAnchorY throw if called earlier; after that
	 * it is an empty actor placed against the burst light.
	 */
	Actor anchor;
	
	/**
	 * Resets the frame and lid scale, rotation, actions and the lid's place first, so the opening tween starts from
	 * rest and not from a point partway through the looping bounce.
	 */
	private GameListener showEffect = new GameListener() {
		@Override
		public void onFinished() {
			boxFrame.setScale(1);
			boxFrame.clearActions();
			boxLid.setScale(1);
			boxLid.setRotation(0);
			boxLid.clearActions();
			// The lid goes back to 15 below the box's centre, where the constructor put it, so the
			// moveBy that follows starts from a known spot. For a frame 200 high, the lid then
			// rises 150 while tilting to -45 in 0.2s.
			boxLid.setPosition(giftBox.getWidth()/2, giftBox.getHeight()/2 - 15, Align.bottom);
			boxLid.addAction(parallel(
				rotateTo(-45, 0.2f),
				Actions.moveBy(boxLid.getWidth()/2, boxFrame.getHeight()/4*3, 0.2f)
			));
			Image lighting = ViewHelper.createImage("xpic/giftlighting.png");
			lighting.setSize(250, 250);
			lighting.setScaling(Scaling.fill);
			addActor(lighting);
			// The light is centred horizontally on the gift box and sits one lid height above its
			// bottom edge; the box's place is in root's space, so root's offset is added.
			lighting.setPosition(root.getX() + giftBox.getX() + giftBox.getWidth()/2, root.getY() + giftBox.getY() + boxLid.getHeight(), Align.center);
			lighting.setOrigin(Align.center);
			// The burst grows from nothing to full size in 0.2s, holds for 0.9s, fades over 0.2s
			// and removes itself, about 1.3s in all, while it turns once every 0.75s.
			lighting.setScale(0);
			lighting.addAction(sequence(
				scaleTo(1, 1, 0.2f),
				delay(0.9f),
				fadeOut(0.2f),
				Actions.removeActor()
			));
			lighting.addAction(repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 0.75f)));
			// The burst was added to the popup, not to root, so it stays visible while root and
			// shade fade out over 0.4s.
			root.addAction(fadeOut(0.4f));
			shade.addAction(fadeOut(0.4f));
			anchor = new Actor();
			addActor(anchor);
			ViewHelper.alignCenterTo(anchor, lighting);
			// This is called after the anchor is placed, so the listener can already read its
			// position.
			if (onComplete != null) {
				onComplete.onFinished();
			}
			AudioManager.playSound("mfx/sound_combo.mp3");
		}
	};
	
	public float getAnchorX () {
		return anchor.getX();
	}
	
	public float getAnchorY () {
		return anchor.getY();
	}

	public ComboDialog () {
		shade = createBackground();
		shade.getColor().a = 0.8f;
		root = ViewHelper.createUntransformedGroup();
		ViewHelper.fitToStage(root);
		addActor(root);
		panel = ViewHelper.createImage("xpic/diban.png");
		root.addActor(panel);
		panel.setPosition(getWidth()/2, getHeight()/2, Align.center);
		closeButton = ViewHelper.createImage("dialog/guanbi-anniu.png");
		root.addActor(closeButton);
		// Centred 60 in from the panel's right edge and 58 down from its top; a press calls
		// onBack, as the button below the box also does.
		closeButton.setPosition(panel.getX() + panel.getWidth() - 60, panel.getY() + panel.getHeight() - 58, Align.center);
		closeButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object object) {
				onBack();
			}
		}));
		
		Group levelGroup = new Group();
		Image image = ViewHelper.createImage("dialog/Level1.png");
		levelGroup.addActor(image);
		image.setPosition(0, 0, Align.left);
		Label label = android.support.graphics.drawable.GameUtils.Helpers.createLargeLabel();
		label.setAlignment(Align.left);
		label.setText(String.valueOf(GameState.shownLevel));
		levelGroup.addActor(label);
		label.setPosition(image.getX() + image.getWidth() + 15, 0, Align.left);
		// The width runs to the label's right edge, so centring the group places the image and the
		// number together as one unit.
		levelGroup.setWidth(label.getX() + label.getPrefWidth());
		
		root.addActor(levelGroup);
		levelGroup.setPosition(getWidth()/2, panel.getY() + panel.getHeight() - 60, Align.center);
		levelGroup.setOrigin(Align.center);
		levelGroup.setScale(0.8f);
		
		Image light = ViewHelper.createImage("xpic/giftlighting.png");
		root.addActor(light);
		light.setPosition(getWidth()/2, getHeight()/2, Align.center);
		light.setOrigin(Align.center);
		light.setScale(0.7f);
		ViewHelper.disableTouch(light);
		light.addAction(repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4)));
		
		giftBox = new Group();
		giftBox.setSize(240, 280);
		root.addActor(giftBox);
		giftBox.setPosition(getWidth()/2, getHeight()/2, Align.center);
		giftBox.setOrigin(Align.center);
		giftBox.setScale(0.65f);
		
		boxFrame = ViewHelper.createImage("dialog/dihe-kuang.png");
		boxLid = ViewHelper.createImage("dialog/lihe-gaizi.png");
		
		giftBox.addActor(boxFrame);
		giftBox.addActor(boxLid);
		boxFrame.setPosition(giftBox.getWidth()/2, giftBox.getHeight()/2, Align.center);
		boxLid.setPosition(giftBox.getWidth()/2, giftBox.getHeight()/2 - 15, Align.bottom);
		boxLid.setOrigin(Align.center);
		// A bottom origin keeps the frame's base fixed while it squashes and stretches.
		boxFrame.setOrigin(Align.bottom);
		// the box squashes and stretches while the lid shakes and jumps
		boxFrame.addAction(repeat(
			RepeatAction.FOREVER,
			sequence(
				new CallAction() {
					
					@Override
					public void invoke() {
						// Each 1.6s frame cycle starts this 1.6s lid run: a 0.3s shake, a 0.7s
						// wait, then down 30, up 120 and down 90. The net move is 0, so the lid
						// ends where it began, timed with the frame's squash, stretch and settle.
						boxLid.addAction(
							sequence(
								rotateTo(15, 0.1f),
								rotateTo(-15, 0.1f),
								rotateTo(0, 0.1f),
								delay(0.7f),
								parallel(Actions.moveBy(0, -30, 0.3f), scaleTo(1.15f, 0.85f, 0.3f)),
								parallel(Actions.moveBy(0, 120, 0.15f, Interpolation.circleOut), scaleTo(0.85f, 1.15f, 0.2f, Interpolation.circleOut)),
								parallel(Actions.moveBy(0, -90, 0.1f), scaleTo(1, 1, 0.1f))
							)
						);
					}
				},
				delay(1.0f),
				scaleTo(1.15f, 0.85f, 0.3f),
				scaleTo(0.85f, 1.15f, 0.2f),
				scaleTo(1, 1, 0.1f)
			)
		));
		
		Image tag = ViewHelper.createImage("dialog/ad-biaoqian.png");
		root.addActor(tag);
		tag.setPosition(getWidth()/2 - 80, getHeight()/2 - 60, Align.center);
		
		Image button = ViewHelper.createImage("dialog/start.png");
		root.addActor(button);
		button.setPosition(getWidth()/2, panel.getY() + 30, Align.bottom);
		button.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object object) {
				onBack();
			}
		}));
		
		handHint = ViewHelper.createImage("dialog/shouzi.png");
		ViewHelper.disableTouch(handHint);
		root.addActor(handHint);
		handHint.setOrigin(Align.topLeft);
		// The hint's top-left corner starts at the box's centre. Each 1s loop grows it to 1.2
		// while it moves 50 right and 50 down, then undoes both, so it does not drift.
		handHint.setPosition(getWidth()/2, giftBox.getY() + giftBox.getHeight()/2, Align.topLeft);
		handHint.setScale(0.8f);
		handHint.addAction(repeat(
			RepeatAction.FOREVER,
			sequence(
				parallel(scaleTo(1.2f, 1.2f, 0.5f), Actions.moveBy(50, -50, 0.5f)),
				parallel(scaleTo(0.8f, 0.8f, 0.5f), Actions.moveBy(-50, 50, 0.5f))
			)
		));

		giftBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				// the box can only be opened once
				if (!triggered) {
					triggered = true;
					// The flag is set before the call and is not cleared, so later taps do
					// nothing. Returning false leaves the press unhandled, so this listener gets
					// no touchUp for it.
					AdManager.showGiftVideo(showEffect);
				}
				return false;
			}
		});
	}

	@Override
	protected void onShow() {
		// Each show keeps root's x and sets its y to 50.
		root.setPosition(root.getX(), 50);
	}

	@Override
	protected void onHide() {
		
	}
}
