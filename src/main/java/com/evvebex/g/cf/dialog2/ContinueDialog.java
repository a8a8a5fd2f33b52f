/*
 * Shows a timed offer: show pauses the music and sets a 5-second countdown, which act runs down
 * and displays over a spinning ring, hiding the popup at zero. Pressing the free button asks
 * AdManager for a video ad under the name "LoseDialog". Only a Boolean true result calls listener,
 * and the music resumes afterwards if enabled, whatever the result.
 */
package com.evvebex.g.cf.dialog2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.ui.Popup;
import per.sunmes.lesrb.util.ViewHelper;

public final class ContinueDialog extends Popup {

	private Image dimmer;
	private Group content;
	private Image panel;
	private Image closeButton;
	
	public GameListener listener;
	private float countdown;
	private Label countdownLabel;
	/**
	 * The last whole-second count seen by act; each change plays the warning sound once.
	 */
	private int lastSecond;
	
	@Override
	protected void onShow() {
		
	}

	@Override
	protected void onHide() {
		
	}

	public ContinueDialog () {
		dimmer = createBackground();
		dimmer.getColor().a = 0.8f;
		content = ViewHelper.createUntransformedGroup();
		ViewHelper.fitToStage(content);
		addActor(content);
		panel = ViewHelper.createImage("xpic/diban.png");
		content.addActor(panel);
		panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		closeButton = ViewHelper.createImage("dialog/guanbi-anniu.png");
		content.addActor(closeButton);
		closeButton.setPosition(panel.getX() + panel.getWidth() - 60, panel.getY()
				+ panel.getHeight() - 58, Align.center);
		closeButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object object) {
				onBack();
			}
		}));
		
		Image title = ViewHelper.createImage("dialog/Continue-.png");
		content.addActor(title);
		title.setPosition(panel.getX() + panel.getWidth()/2, panel.getY() + panel.getHeight() - 36, Align.top);
		
		Image desc = ViewHelper.createImage("dialog/jiawubu-miaoshu.png");
		content.addActor(desc);
		desc.setPosition(getWidth()/2, title.getY() - 35, Align.top);
		
		Image freeButton  = ViewHelper.createImage("dialog/free-anniu.png");
		content.addActor(freeButton);
		freeButton.setPosition(getWidth()/2, panel.getY() + 40, Align.bottom);
		
		Image timeRing = ViewHelper.createImage("dialog/daojishi-quan.png");
		content.addActor(timeRing);
		timeRing.setPosition(getWidth()/2, panel.getY() + panel.getHeight() + 30, Align.bottom);
		timeRing.setOrigin(Align.center);
		// The ring turns backwards once per second.
		timeRing.addAction(repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 1)));
		
		countdownLabel = android.support.graphics.drawable.GameUtils.Helpers.createLargeLabel();
		content.addActor(countdownLabel);
		countdownLabel.setAlignment(Align.center);
		countdownLabel.setPosition(timeRing.getX() + timeRing.getWidth()/2, timeRing.getY() + timeRing.getHeight()/2, Align.center);
		
		freeButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object object) {
				AdManager.requestVideoAd("LoseDialog", new Callback() {
					
					@Override
					public void onResult(Object object) {
						// Null or false counts as no reward and skips listener.
						Boolean success = (Boolean)object;
						if (success != null && success.booleanValue()) {
							if (listener != null) {
								listener.onFinished();
							}
						}
						if (AudioManager.isMusicEnabled()) {
							AudioManager.getMusic().play();
						}
					}
				});
			}
		}));
	}
	
	@Override
	public void act (float delta) {
		super.act(delta);
		// This runs only while the popup reports itself visible, so the countdown stays frozen
		// while the dialog is hidden.
		if (isVisible()) {
			// count down while shown and close when the time is up
			countdown -= delta;
			if (countdown <= 0) {
				countdown = 0;
				hide();
			}
			// The label shows the count rounded up: from 5, 4.98 left shows 5 and 3.99 shows 4.
			// Reaching 0 clamps, hides and shows 0, and each new value plays the warning sound.
			int counts = (int)Math.ceil(countdown);
			if (lastSecond != counts) {
				lastSecond = counts;
				AudioManager.playSound("mfx/sound_warning.mp3");
			}
			countdownLabel.setText(String.valueOf(counts));
		}
	}
	
	@Override
	public void show () {
		super.show();
		// Reset to 5 on every show; the music paused here is resumed in the ad callback.
		countdown = 5;
		AudioManager.getMusic().pause();
	}

}
