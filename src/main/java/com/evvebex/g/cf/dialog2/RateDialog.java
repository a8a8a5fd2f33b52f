/*
 * Shows a rate-us prompt with a title, a feedback line, a rate button and a close button on a
 * dimmed panel. The rate button calls AdManager.rateApp and then onBack. onShow only starts
 * runAdFlow, onAdReady does nothing, onNoAd only logs, and onHide asks AdManager to show a pending
 * level.
 */
package com.evvebex.g.cf.dialog2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import per.sunmes.lesrb.actor.AdActor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class RateDialog extends AdActor {
	
	private Image dimmer;
	private Group container;
	private Image panel;
	private Image closeButton;

	public RateDialog() {
		// This is an inherited AdActor flag; this dialog sets no other ad flags.
		bannerOnExit = true;
		dimmer = createBackground();
		dimmer.getColor().a = 0.8f;
		container = ViewHelper.createUntransformedGroup();
		ViewHelper.fitToStage(container);
		addActor(container);
		panel = ViewHelper.createImage("xpic/diban.png");
		container.addActor(panel);
		panel.setPosition(getWidth() / 2, getHeight()/2, Align.center);
		closeButton = ViewHelper.createImage("dialog/guanbi-anniu.png");
		container.addActor(closeButton);
		// The close button uses the same corner offsets as the other dialogs: 60 in from the right
		// and 58 down from the top.
		closeButton.setPosition(panel.getX()+panel.getWidth()-60, panel.getY() + panel.getHeight()-58, Align.center);
		closeButton.addListener(new PressListener(new Callback(){@Override public void onResult(Object arg) {onBack();}}));
		
		Image rateusImg = ViewHelper.createImage("dialog/Rate-Us.png");
		container.addActor(rateusImg);
		rateusImg.setPosition(getWidth() / 2,
				panel.getY() + panel.getHeight() - 30,
				Align.top);
		Image feedbackImg = ViewHelper.createImage("dialog/fankui-zi.png");
		container.addActor(feedbackImg);
		// After top alignment, rateusImg.getY() is the title's bottom, so the feedback text starts
		// 35 below it.
		feedbackImg.setPosition(getWidth() / 2,
					rateusImg.getY() - 35,
					Align.top);
		
		Image rateButton = ViewHelper.createImage("dialog/rate.png");
		container.addActor(rateButton);
		rateButton.setPosition(getWidth() / 2, panel.getY() + 40, Align.bottom);
		
		rateButton.addListener(new PressListener(new Callback(){@Override public void onResult(Object arg) {
			// The rating call runs first, then the dialog takes the same onBack path as the close
			// button.
			AdManager.rateApp();
			onBack();
		}}));
	}
	
	@Override
	protected void onShow() {
		runAdFlow();
	}

	@Override
	public void onAdReady() {
	}

	@Override
	public void onNoAd() {
		System.out.println("RateShowd.. NativeShould closed..");
	}
	
	@Override
	protected void onHide() {
		AdManager.tryShowPendingLevel();
	}
}
