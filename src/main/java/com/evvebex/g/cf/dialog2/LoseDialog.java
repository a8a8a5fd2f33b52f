/*
 * Builds the failed-level dialog: a panel with a title, three star images, a score label, menu and
 * retry buttons, and, if ad config was loaded at construction, a row of icon ad buttons. onShow
 * plays the fail music, squashes the title in, fills in the score, reloads the ad row, and pops
 * the two buttons in one after the other when AdManager.isFullAdReady is true, before it runs the
 * ad flow. onAdReady and onNoAd move the whole content group up or back to zero. Retry reports the
 * level and opens a new BoardScreen; menu opens a MapScreen.
 */
package com.evvebex.g.cf.dialog2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.common.AdManager;
import com.evvebex.game.data.GameState;
import com.evvebex.g.cf.game.BoardScreen;
import com.evvebex.g.cf.game.MapScreen;
import com.evvebex.ad.IconAdBtns;
import per.sunmes.lesrb.actor.DialogActor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class LoseDialog extends DialogActor {

	private Image dimmer;
	private Group content;
	private Image panel;
	private Image closeButton;
	private Image titleImage;
	private Label scoreLabel;
	
	Image retryButton;
	Image menuButton;
	
	private IconAdBtns adButtons;
	
	@Override
	public boolean onBack () {
		return false;
	}
	
	@Override
	public void onAdReady () {
		// This lifts the panel's top to 20 below the dialog's top. With height 1280, a panel at y
		// 400 that is 600 high has its top at 1000, so content y becomes 1280 - 1000 - 20 = 260.
		// If config is not loaded, it moves 100 lower.
		content.setY(getHeight() - panel.getY() - panel.getHeight() - 20);
		if (!AdManager.isConfigLoaded()) {
			content.moveBy(0, -100);
		}
	}
	
	@Override
	public void onNoAd () {
		// Puts content back at its built position.
		content.setY(0);
	}

	public LoseDialog () {
		this.adOnExit = true;
		this.adEnabled = true;
		this.dialogName = "LoseDialog";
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
		closeButton.remove();
		
		titleImage = ViewHelper.createImage("dialog/Failed.png");
		content.addActor(titleImage);
		titleImage.setPosition(getWidth()/2, panel.getY() + panel.getHeight() - 20, Align.top);
		
		Image[] starImages = new Image[3];
		for (int i = 0; i < 3; ++i) {
			Image starImage = ViewHelper.createImage("dialog/xingxin2.png");
			content.addActor(starImage);
			starImage.setSize(100, 100);
			starImage.setScaling(Scaling.fit);
			starImage.setOrigin(Align.center);
			starImages[i] = starImage;
		}
		starImages[1].setPosition(getWidth()/2, titleImage.getY() - 12, Align.top);
		starImages[0].setSize(75, 75);
		// The side stars are 75 square and sit 10 out and 10 down from the middle star's lower
		// corners, each tilted 15 degrees outwards.
		starImages[0].setPosition(starImages[1].getX() - 10, starImages[1].getY() - 10, Align.bottomRight);
		starImages[0].setRotation(15);
		starImages[2].setSize(75, 75);
		starImages[2].setPosition(starImages[1].getX() + starImages[1].getWidth() + 10, starImages[0].getY(), Align.bottomLeft);
		starImages[2].setRotation(-15);
		
		Image scorePanel = ViewHelper.createImage("dialog/score.png");
		
		content.addActor(scorePanel);
		scorePanel.setPosition(getWidth()/2, starImages[1].getY() - 25, Align.top);
		
		scoreLabel = android.support.graphics.drawable.GameUtils.Helpers.createScoreLabel();
		content.addActor(scoreLabel);
		
		scoreLabel.setText("99999");
		scoreLabel.setAlignment(Align.center);
		// The label is centred 250 in from the score panel's left edge, at the panel's mid height.
		scoreLabel.setPosition(scorePanel.getX() + 250, scorePanel.getY() + scorePanel.getHeight() / 2, Align.center);
		scoreLabel.setText("0");
		
		menuButton = ViewHelper.createImage("dialog/menu.png");
		retryButton = ViewHelper.createImage("dialog/retry.png");
		
		content.addActor(retryButton);
		content.addActor(menuButton);
		
		retryButton.setPosition(getWidth()/2 + 5, scorePanel.getY() - 30, Align.topLeft);
		// retry.getY() is retry's bottom edge after its top-left placement, so both buttons share
		// a bottom line with a 10 gap centred on the dialog.
		menuButton.setPosition(getWidth()/2 - 5, retryButton.getY(), Align.bottomRight);
		
		retryButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object token) {
				// Presses are ignored while the button still has actions, such as the pop-in from
				// onShow.
				if (retryButton.hasActions()) {
					return;
				}
				AdManager.reportRetryLevel(GameState.levelId);
				PopupManager.showWithFade(new BoardScreen());
			}
		}));
		
		menuButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object token) {
				if (menuButton.hasActions()) {
					return;
				}
				PopupManager.showWithFade(new MapScreen());
			}
		}));
		
		// The ad row exists only if config was loaded when the dialog was built, so onShow checks
		// it for null.
		if (AdManager.isConfigLoaded()) {
			adButtons = new IconAdBtns(this.dialogName);
			adButtons.setLayout(IconAdBtns.IconAdLayout.Horizontal, 156);
			content.addActor(adButtons);
			adButtons.setPosition(getWidth() / 2, panel.getY() - 80, Align.center);
		}
	}

	@Override
	protected void onShow() {
		AudioManager.playMusicOnce("mfx/music_fail.mp3");
		
		titleImage.setOrigin(Align.bottom);
		titleImage.addAction(
			sequence(
				scaleTo(0.3f, 1.15f, 0.2f),
				scaleTo(1.15f, 0.85f, 0.1f),
				scaleTo(1, 1, 0.1f),
				delay(0.2f)
			)
		);
		// The label under the score panel shows the level's score.
		scoreLabel.setText(String.valueOf(GameState.levelScore));
		
		if (adButtons != null) {
			adButtons.reload();
		}
		
		// Both buttons start hidden at scale 0 and pop in, menu after 0.1s and retry after 0.2s,
		// each growing in over 0.45s. The press guards therefore block them for about 0.55s and
		// 0.65s.
		if (AdManager.isFullAdReady()) {
			retryButton.setOrigin(Align.center);
			retryButton.setVisible(false);
			retryButton.setScale(0);
			menuButton.setOrigin(Align.center);
			menuButton.setVisible(false);
			menuButton.setScale(0);
	
			menuButton.addAction(sequence(
				delay(0.1f),
				visible(true),
				scaleTo(0.8f, 1.2f, 0.2f),
				scaleTo(1.1f, 0.9f, 0.15f),
				scaleTo(1, 1, 0.1f)
			));
			retryButton.addAction(sequence(
				delay(0.2f),
				visible(true),
				scaleTo(0.8f, 1.2f, 0.2f),
				scaleTo(1.1f, 0.9f, 0.15f),
				scaleTo(1, 1, 0.1f)
			));
		}
		runAdFlow();
	}

	@Override
	protected void onHide() {
		
	}

}
