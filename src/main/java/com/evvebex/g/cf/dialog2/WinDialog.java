/*
 * Shows the level-complete screen: a bouncing title, three star outlines, a score that counts up,
 * menu and next buttons, and icon ads when the config is loaded. onShow plays the win music,
 * squashes the title, reloads the ads and calls runAdFlow. It hides the buttons if a full ad is
 * ready and may queue a RateDialog. A per-frame action then counts the score up over one second,
 * overlays filled stars as thresholds pass, and pops in any hidden buttons at the end. Back is
 * refused, so the player leaves only through menu or next, each of which fades to a new screen.
 */
package com.evvebex.g.cf.dialog2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.common.AdManager;
import com.evvebex.ad.IconAdBtns;
import com.evvebex.g.cf.game.BoardScreen;
import com.evvebex.g.cf.game.MapScreen;
import com.evvebex.game.data.GameState;
import com.evvebex.g.cf.data.level.LevelConfig;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.actor.DialogActor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class WinDialog extends DialogActor {
	private Image dimmer;
	Group container;
	private Image panel;
	private Image closeButton;
	private Image winImage;
	/**
	 * Index 0 is the left star, 1 the centre and 2 the right, matching starScores.
	 */
	Image[] stars = new Image[3];
	Label scoreLabel;
	Image menuButton, nextButton;
	private IconAdBtns adButtons;

	public WinDialog() {
		this.adOnExit = true;
		this.adEnabled = true;
		this.dialogName = "WinDialog";
		dimmer = createBackground();
		dimmer.getColor().a = 0.8f;

		container = ViewHelper.createUntransformedGroup();
		ViewHelper.fitToStage(container);
		addActor(container);

		panel = ViewHelper.createImage("xpic/diban.png");
		container.addActor(panel);
		panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		closeButton = ViewHelper.createImage("dialog/guanbi-anniu.png");
		container.addActor(closeButton);
		closeButton.setPosition(panel.getX() + panel.getWidth() - 60, panel.getY()+ panel.getHeight() - 58, Align.center);
		closeButton.addListener(new PressListener(new Callback(){@Override public void onResult(Object arg) {onBack();}}));
		// The close button is detached right after setup, so it is never on screen.
		closeButton.remove();
		
		winImage = ViewHelper.createImage("dialog/You-win.png");
		container.addActor(winImage);
		winImage.setPosition(getWidth()/2, panel.getY()+panel.getHeight()-20, Align.top);
		
		for (int i = 0; i < stars.length; i++) {
			Image star = ViewHelper.createImage("dialog/xingxin2.png");
			container.addActor(star);
			star.setSize(100, 100);
			star.setScaling(Scaling.fit);
			star.setOrigin(Align.center);
			stars[i] = star;
		}
		// The centre star is 100x100, 12 below the title's bottom.
		stars[1].setPosition(getWidth() / 2, winImage.getY() - 12,
				Align.top);
		stars[0].setSize(75, 75);
		// The side stars are 75x75, sit 10 out and 10 lower than the centre star's bottom, and are
		// tilted 15 degrees outward.
		stars[0].setPosition(stars[1].getX() - 10, stars[1].getY() - 10,
				Align.bottomRight);
		stars[0].setRotation(15);
		stars[2].setSize(75, 75);
		stars[2].setPosition(stars[1].getX() + stars[1].getWidth() + 10,
				stars[0].getY(), Align.bottomLeft);
		stars[2].setRotation(-15);

		Image scoreImg = ViewHelper.createImage("dialog/score.png");
		container.addActor(scoreImg);
		scoreImg.setPosition(getWidth() / 2, stars[1].getY() - 25, Align.top);
		scoreLabel = android.support.graphics.drawable.GameUtils.Helpers.createScoreLabel();
		container.addActor(scoreLabel);
		// A five-digit placeholder is set while the label is aligned and positioned; the text is
		// reset to "0" and overwritten by the count-up.
		scoreLabel.setText("99999");
		scoreLabel.setAlignment(Align.center);
		// The label is centred 250 right of the score image's left edge, at the image's
		// mid-height.
		scoreLabel.setPosition(scoreImg.getX() + 250, scoreImg.getY()+scoreImg.getHeight()/2, Align.center);
		scoreLabel.setText("0");
		menuButton = ViewHelper.createImage("dialog/menu.png");
		nextButton = ViewHelper.createImage("dialog/next.png");
		container.addActor(nextButton);
		container.addActor(menuButton);
		nextButton.setPosition(getWidth()/2+5, scoreImg.getY()-30, Align.topLeft);
		// Next's y is its bottom after top-left alignment, so both buttons share a bottom, with a
		// 10-wide gap at the centre.
		menuButton.setPosition(getWidth()/2-5, nextButton.getY(), Align.bottomRight);
		
		nextButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object arg) {
				if (!nextButton.hasActions()) {
					// The level advances only while below the LevelConfig count. For example, with
					// 30 configs, a levelId of 30 stays 30 and that level reloads.
					if (GameState.levelId < ConfigLoader
							.getAll(LevelConfig.class).size())
						GameState.levelId++;
					PopupManager.showWithFade(new BoardScreen());
				}
			};
		}));
		menuButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object arg) {
				if (!menuButton.hasActions()) {
					PopupManager.showWithFade(new MapScreen());
				}
			};
		}));
		
		if (AdManager.isConfigLoaded()) {
			adButtons = new IconAdBtns(dialogName);
			adButtons.setLayout(IconAdBtns.IconAdLayout.Horizontal, 156);
			container.addActor(adButtons);
			// Unlike the pause dialog, the ad row here sits 80 below the panel, not 70.
			adButtons.setPosition(getWidth() / 2f, panel.getY() - 80, Align.center);
		}
	}

	@Override
	public boolean onBack() {
		// Returning false makes both the back key and the detached close button do nothing.
		return false;
	}
	
	@Override
	public void onAdReady() {
		// This uses the same top-anchoring formula as the pause dialog: the panel top lands 20
		// below the dialog top.
		container.setY(getHeight() - panel.getY() - panel.getHeight() - 20);

		if (!AdManager.isConfigLoaded()) {
			container.moveBy(0, -100);
		}
		System.out.println("WinDialogShowed. Native opend.");
	}

	@Override
	public void onNoAd() {
		container.setY(0);
	}

	@Override
	protected void onShow() {
		System.out.println("FullAd closed. showCall..");
		AudioManager.playMusicOnce("mfx/music_succ.mp3");
		winImage.setOrigin(Align.bottom);
		// With the origin at the bottom, the title stretches upward to 1.15 tall, flattens, then
		// settles. The trailing 0.2 s delay keeps hasActions true a little longer.
		winImage.addAction(sequence(scaleTo(0.3f, 1.15f, 0.2f), scaleTo(1.15f, 0.85f, 0.1f), scaleTo(1f, 1f, 0.1f), delay(0.2f)));
		if (adButtons != null) {
			adButtons.reload();
		}
		runAdFlow();
		
		// When the buttons are hidden here, the visibility test at the end of the count-up reveals
		// them; otherwise they show at once.
		if (AdManager.isFullAdReady()) {
			nextButton.setOrigin(Align.center);
			nextButton.setVisible(false);
			nextButton.setScale(0);
			
			menuButton.setOrigin(Align.center);
			menuButton.setVisible(false);
			menuButton.setScale(0);
		}
		
		// The prompt appears from level 4 onward until the app is rated. It is added after a 0.01
		// s delay to whatever PopupManager.peek returns.
		if (!AdManager.isRated() && GameState.levelId > 3) {
			addActor(ViewHelper.runAfterDelayThenRemove(0.01f, new CallAction(){
				@Override
				public void invoke() {
					RateDialog rateDialog = new RateDialog();
					PopupManager.peek().addActor(rateDialog);
					rateDialog.show();
				}
			}));
		}

		// counts the label up over one second, lighting the second and third star on the way
		scoreLabel.addAction(new Action() {
			private float elapsed = 0.0F;
			// These flags make sure each filled star overlay is added once, even though the checks
			// run every frame.
			private boolean reached1 = false;
			private boolean reached2 = false;

			@Override
			public boolean act(float delta) {
				this.elapsed += delta;
				if (this.elapsed > 1.0F)
					this.elapsed = 1.0F;
				// The shown value is the score times the elapsed fraction, clamped at 1 s. For
				// example, a score of 200 at 0.5 s shows 100.
				int shownScore = (int) (GameState.levelScore * this.elapsed);
				// The test is strict and uses the truncated shown value. For example, with
				// starScores[1] = 150 and a score of 200, the centre star lights once 200 ×
				// elapsed reaches 151, just after 0.75 s.
				if ((shownScore > GameState.starScores[1]) && (!reached1)) {
					this.reached1 = true;
					Image source = stars[1];
					Image img = ViewHelper.createImage("dialog/xingxin1.png");
					// The overlay copies the outline's size, position, origin and rotation, starts
					// at scale 1.1 and shrinks to the outline's scale over 0.2 s.
					img.setSize(source.getWidth(), source.getHeight());
					img.setScaling(Scaling.fit);
					img.setPosition(source.getX(), source.getY());
					img.setOrigin(source.getOriginX(), source.getOriginY());
					img.setRotation(source.getRotation());
					img.setScale(1.1F);
					img.addAction(Actions.scaleTo(source.getScaleX(), source.getScaleY(), 0.2F, Interpolation.circleIn));
					container.addActor(img);
				}
				if ((shownScore > GameState.starScores[2]) && (!this.reached2)) {
					this.reached2 = true;
					Image source = stars[2];
					Image img = ViewHelper.createImage("dialog/xingxin1.png");
					img.setSize(source.getWidth(), source.getHeight());
					img.setScaling(Scaling.fit);
					img.setPosition(source.getX(), source.getY());
					img.setOrigin(source.getOriginX(), source.getOriginY());
					img.setRotation(source.getRotation());
					img.setScale(1.1f);
					img.addAction(Actions.scaleTo(source.getScaleX(), source.getScaleY(), 0.2f, Interpolation.circleIn));
					container.addActor(img);
				}

				scoreLabel.setText(String.valueOf(shownScore));
				if (this.elapsed >= 1.0f) {
					// This is true only when onShow hid the buttons. Menu pops in at once and next
					// 0.6 s later, each ending at full scale after 0.45 s.
					if (!menuButton.isVisible()) {
						menuButton.addAction(sequence(
								delay(0.0f), 
								visible(true), 
								scaleTo(0.8f, 1.2f, 0.2f),
								scaleTo(1.1f, 0.9f, 0.15f),
								scaleTo(1.0f, 1.0f, 0.1f)));
						nextButton.addAction(sequence(
								delay(0.6f), 
								visible(true), 
								scaleTo(0.8f, 1.2f, 0.2f),
								scaleTo(1.1f, 0.9f, 0.15f),
								scaleTo(1.0f, 1.0f, 0.1f)));
					}
					// Returning true ends the action once one second has passed; false keeps it
					// running every frame.
					return true;
				} else {
					return false;
				}
			}

		});

		// first star
		if (GameState.levelScore > GameState.starScores[0]) {
			Image source = stars[0];
			Image img = ViewHelper.createImage("dialog/xingxin1.png");
			img.setSize(source.getWidth(), source.getHeight());
			img.setScaling(Scaling.fit);
			img.setPosition(source.getX(), source.getY());
			img.setOrigin(source.getOriginX(), source.getOriginY());
			img.setRotation(source.getRotation());
			img.setScale(1.1f);
			img.addAction(Actions.scaleTo(source.getScaleX(), source.getScaleY(), 0.2f, Interpolation.circleIn));
			container.addActor(img);
		}
	}

	@Override
	protected void onHide() {
		
	}
}
