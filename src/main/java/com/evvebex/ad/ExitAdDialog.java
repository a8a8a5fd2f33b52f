/*
 * Builds an exit popup with a black backdrop, an ad image, a title pinned to the top and three
 * buttons along the bottom. Each time it is shown, it picks a full-ad key and displays that key's
 * texture. If no texture is found, it hides itself and exits the app from a queued action. Tapping
 * the ad records a click for the key stored by onShow and opens the market for it, so the tap only
 * refers to a real ad after onShow has run.
 */
package com.evvebex.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.common.AdManager;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdDisplay;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdType;
import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.ui.Popup;
import per.sunmes.lesrb.util.ViewHelper;

/**
 * 游戏退出广告弹框
 */
public final class ExitAdDialog extends Popup {
    /**
     * Holds the full-ad key chosen in onShow, which the ad tap handler reads; it stays empty until
     * the first show.
     */
    String adPlacement = "";
    /**
     * Passed as the return placement whenever a click on this dialog's ad is recorded.
     */
    String returnPlacement = "Home";
    private Image moreButton;
    private Image adImage;
    private Image cancelButton;
    private Image yesButton;

    public ExitAdDialog() {
        Image bg = ViewHelper.createStageImage();
        bg.setColor(Color.BLACK);
        bg.setSize(getWidth(), getHeight());
        addActor(bg);

        adImage = ViewHelper.createStageImage();
        // Builds the description as the key followed by AdConfig.getAdSuffix of that key, records
        // it as a fullAd click, then opens the market for the bare key.
        adImage.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                String desc = adPlacement + AdConfig.getAdSuffix(adPlacement);
                AdDisplay.recordClick(desc, AdType.fullAd, returnPlacement);
                AdManager.openMarket(adPlacement);
            }
        }));
        addActor(adImage);
        // This centering is provisional, because the final size and position are set at the end of
        // the constructor, once the button and title sizes are known.
        ViewHelper.setPositionCentered(adImage, this);

        Image title = ViewHelper.createImage("ad/exit.png");
        addActor(title);
        // Align.top anchors the title's top center to the popup's top edge.
        title.setPosition(getWidth() / 2, getHeight(), Align.top);

        moreButton = ViewHelper.createImage("ad/more-anniu.png");
        addActor(moreButton);
        // The yes and cancel buttons are positioned relative to this button, so it must be placed
        // before them.
        moreButton.setPosition(getWidth() / 2, 15f, Align.bottom);
        moreButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                AdManager.openStoreUrl();
            }
        }));

        yesButton = ViewHelper.createImage("ad/yes-anniu.png");
        addActor(yesButton);
        // Align.left anchors the left edge at the vertical middle, which lines the yes button up
        // with the more button's center. For example, with the more button at x=300 and the yes
        // button 100 wide, the yes button starts at x=170, leaving a 30-unit gap.
        yesButton.setPosition(moreButton.getX() - yesButton.getWidth() - 30,
            moreButton.getY() + moreButton.getHeight() / 2, Align.left);
        yesButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                exitGame();
            }
        }));

        cancelButton = ViewHelper.createImage("ad/cancel-anniu.png");
        addActor(cancelButton);
        // The cancel button mirrors the yes button, starting 30 units past the more button's right
        // edge.
        cancelButton.setPosition(moreButton.getX() + moreButton.getWidth() + 30,
            moreButton.getY() + moreButton.getHeight() / 2, Align.left);
        cancelButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                onBack();
            }
        }));

        // Scaling and rotation of the ad image pivot about its bottom center, next to the button
        // row.
        adImage.setOrigin(Align.bottom);
        // The height is whatever remains between the button row and the title, less 20. For
        // example, a height of 800, the more button at y=15 and 80 tall, and a title 100 tall give
        // 800-20-15-80-100=585. The image then sits at y=105 and reaches y=690, just below the
        // title.
        adImage.setSize(getWidth() - 20, getHeight() - 20 - moreButton.getY()
            - moreButton.getHeight() - title.getHeight());
        // Scaling.fit keeps the texture's aspect ratio inside the box computed above.
        adImage.setScaling(Scaling.fit);
        adImage.setPosition(getWidth() / 2, moreButton.getY() + moreButton.getHeight() + 10,
            Align.bottom);
    }

    public static void exitGame() {
        Gdx.app.exit();
    }

    @Override
    protected void onShow() {
        // A key is picked on every show, so successive showings may present different ads.
        adPlacement = AdDisplay.pickFullAdKey(true);
        TextureRegion adTexture = AdImageLoader.getTexture(adPlacement,
                AdType.fullAd);
        // When no texture is found, the dialog is hidden and the exit is deferred to an action
        // instead of being called directly inside onShow.
        if (adTexture != null) {
            adImage.setDrawable(new TextureRegionDrawable(adTexture));
        } else {
            setVisible(false);
            addAction(new CallAction() {
                @Override
                public void invoke() {
                    exitGame();
                }
            });
        }
        // Both of these calls run on every show, whether or not an ad texture was found.
        AdManager.cacheInterstitial();
        AdManager.cacheVideo();
    }

    @Override
    protected void onHide() {
    }
}
