/*
 * Builds and runs a modal pause overlay: a dimmed background, a centred panel with a title, music
 * and sound toggles, resume, restart and home buttons, and a row of icon ads when the ad config is
 * loaded. onShow pauses the music and reloads the ad icons. When a full ad is ready, it also hides
 * the three buttons and pops them in with staggered scale actions before calling runAdFlow.
 * onAdReady and onNoAd only move the shared container up or back to zero. onHide fires the
 * optional closeCallback, asks AdManager to cache video and show a pending gift, and resumes music
 * if it is enabled.
 */
package com.evvebex.g.cf.dialog2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.common.AdManager;
import com.evvebex.ad.IconAdBtns;
import com.evvebex.g.cf.dialog.MusicToggle;
import com.evvebex.g.cf.dialog.SoundToggle;
import com.evvebex.g.cf.game.BoardScreen;
import com.evvebex.g.cf.game.MapScreen;
import com.evvebex.game.data.GameState;
import per.sunmes.lesrb.actor.DialogActor;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

public final class PauseDialog extends
		DialogActor {
	private Image dimmer;
	private Group container;
	private Image panel;
	private Image closeButton;
	private MusicToggle buttonRow;
	private SoundToggle hintPanel;
	Image resumeButton;
	Image restartButton;
	Image homeButton;
	private IconAdBtns adButtons;
	public GameListener closeCallback;

	public PauseDialog() {
		this.adOnExit = true;
		this.adEnabled = true;
		this.dialogName = "PauseDialog";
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
		// The close button is centred on a point 60 in from the panel's right edge and 58 down
		// from its top.
		closeButton.setPosition(panel.getX() + panel.getWidth() - 60, panel.getY()+ panel.getHeight() - 58, Align.center);
		// Closing goes through onBack, so it obeys the same guard as the back key.
		closeButton.addListener(new PressListener(new Callback(){@Override public void onResult(Object arg) {onBack();}}));
		
		Image pauseImg = ViewHelper.createImage("dialog/Paused.png");
		container.addActor(pauseImg);
		pauseImg.setPosition(getWidth() / 2f, panel.getY() + panel.getHeight()
						- 40, Align.top);

		buttonRow = new MusicToggle();
		hintPanel = new SoundToggle();

		resumeButton = ViewHelper.createImage("dialog/jixu.png");
		restartButton = ViewHelper.createImage("dialog/chongwan.png");
		homeButton = ViewHelper.createImage("dialog/zhuye.png");
		container.addActor(buttonRow);
		container.addActor(hintPanel);
		container.addActor(resumeButton);
		container.addActor(restartButton);
		container.addActor(homeButton);

		restartButton.setPosition(getWidth() / 2f, panel.getY() + 40, Align.bottom);
		// Home sits 30 left of restart and 30 higher. For example, if restart's left edge is at
		// 300, home's right edge is at 270.
		homeButton.setPosition(
				restartButton.getX() - 30,
				restartButton.getY() + 30, Align.bottomRight);
		// Resume's left edge is 30 past restart's right edge, and it shares home's bottom.
		resumeButton.setPosition(restartButton.getX()
				+ restartButton.getWidth() + 30, homeButton.getY());

		hintPanel.setPosition(getWidth() / 2f - 40, pauseImg.getY() - 40, Align.topRight);
		// Without an alignment argument this is bottom-left, so both toggles share a bottom edge,
		// 80 apart across the centre.
		buttonRow.setPosition(getWidth() / 2f + 40, hintPanel.getY());

		Image topline = ViewHelper.createStageImage();
		// The divider is 6/8 of the panel width and 4 high. For example, a 640-wide panel gives a
		// 480-wide line.
		topline.setSize(panel.getWidth() / 8 * 6, 4);
		topline.getColor().a = 0.7f;
		container.addActor(topline);
		topline.setPosition(getWidth() / 2, hintPanel.getY() - 20, Align.top);

		resumeButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object arg) {
				// Presses are ignored while the pop-in scale action is still running.
				if (!resumeButton.hasActions()){
					onBack();
				}
			}
		}));

		restartButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object arg) {
				if (!restartButton.hasActions()){
					PopupManager.showWithFade(new BoardScreen());
					AdManager.reportRetryLevel(GameState.levelId);
				}
			}
		}));

		homeButton.addListener(new PressListener(new Callback() {
			@Override
			public void onResult(Object arg) {
				if (!homeButton.hasActions()){
					PopupManager.showWithFade(new MapScreen());
				}
			}
		}));
		
		// When the config is not loaded, adButtons stays null, which onShow checks.
		if (AdManager.isConfigLoaded()) {
			adButtons = new IconAdBtns(dialogName);
			adButtons.setLayout(IconAdBtns.IconAdLayout.Horizontal, 156);
			container.addActor(adButtons);
			adButtons.setPosition(getWidth() / 2f, panel.getY() - 70, Align.center);
		}
	}

	@Override
	protected void onHide() {
		if (closeCallback != null) {
			closeCallback.onFinished();
		}
		AdManager.cacheVideo();
		AdManager.tryShowPendingGift();
		// The music is resumed only if enabled, undoing the pause in onShow.
		if (AudioManager.isMusicEnabled())
			AudioManager.getMusic().play();
	}

	@Override
	public boolean onBack() {
		// Back is refused while home is hidden or animating. This covers the 0.75 s pop-in: 0.2
		// delay, 0.4 grow, 0.15 settle.
		if (homeButton.isVisible() && !homeButton.hasActions()) {
			return super.onBack();
		} else {
			return false;
		}
	}

	@Override
	public void onAdReady() {
		// This puts the panel's top 20 below the dialog's top. For example, with height 1280,
		// panel y 400 and panel height 500, the container y is 360 and the panel top lands at
		// 1260.
		container.setY(getHeight() - panel.getY() - panel.getHeight() - 20);

		if (!AdManager.isConfigLoaded()) {
			container.moveBy(0, -100);
		}
	}

	@Override
	public void onNoAd() {
		// Returns the container to its centred layout.
		container.setY(0);
	}

	@Override
	protected void onShow() {
		AudioManager.getMusic().pause();
		
		if (adButtons != null) {
			adButtons.reload();
		}

		// Without a ready full ad the buttons stay visible at full scale from the start.
		if (AdManager.isFullAdReady()) {
			resumeButton.setVisible(false);
			restartButton.setVisible(false);
			homeButton.setVisible(false);
			
			// The origin is centred so each button grows from its middle, not its corner.
			resumeButton.setOrigin(Align.center);
			restartButton.setOrigin(Align.center);
			homeButton.setOrigin(Align.center);
			
			resumeButton.setScale(0);
			restartButton.setScale(0);
			homeButton.setScale(0);
			
			// Each button appears after its delay (0.1, 0.15 or 0.2 s), overshoots to 1.1 over 0.4
			// s, then settles to 1 over 0.15 s.
			resumeButton.addAction(sequence(delay(0.1f), visible(true), scaleTo(1.1f, 1.1f, 0.4f), scaleTo(1f, 1f, 0.15f)));
			restartButton.addAction(sequence(delay(0.15f), visible(true), scaleTo(1.1f, 1.1f, 0.4f), scaleTo(1f, 1f, 0.15f)));
			homeButton.addAction(sequence(delay(0.2f), visible(true), scaleTo(1.1f, 1.1f, 0.4f), scaleTo(1f, 1f, 0.15f)));
		}

		runAdFlow();
	}

}
