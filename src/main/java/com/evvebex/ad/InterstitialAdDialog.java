/*
 * Shows a full-screen ad image over a dark gray backdrop, with a close button in the top-left
 * corner. Each time it is shown, it picks a full-ad key and loads that key's texture. If no
 * texture is found, it hides itself and closes through a queued action. Tapping the ad records a
 * click under the placement given to the constructor, opens the market for the key and closes the
 * dialog.
 */
package com.evvebex.ad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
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
 * 插屏广告
 */
public final class InterstitialAdDialog extends Popup {
    /**
     * Set in onShow and read by the ad tap handler; it stays empty before the first show.
     */
    String adPlacement = "";
    /**
     * The placement given to the constructor, passed as the return placement when a click is
     * recorded.
     */
    String returnPlacement = "";
    private Image adImage;
    private TextureRegion adTexture;
    private Image closeButton;

    public InterstitialAdDialog(String placement) {
        Image bg = ViewHelper.createStageImage();
        bg.setColor(Color.DARK_GRAY);
        addActor(bg);

        this.returnPlacement = placement;
        adImage = ViewHelper.createStageImage();
        // The image covers the whole popup, and Scaling.fit keeps the ad's aspect ratio inside it.
        adImage.setSize(getWidth(), getHeight());
        adImage.setPosition(0, 0);
        adImage.setScaling(Scaling.fit);
        adImage.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                String desc = adPlacement + AdConfig.getAdSuffix(adPlacement);
                AdDisplay.recordClick(desc, AdType.fullAd, returnPlacement);
                AdManager.openMarket(adPlacement);
                // The dialog closes after the market opens, so a single tap both follows the ad
                // and dismisses it.
                onBack();
            }
        }));
        addActor(adImage);

        closeButton = ViewHelper.createImage("ad/adclose.png");
        // Places the close button's top edge on the popup's top edge, at the left.
        closeButton.setPosition(0, getHeight() - closeButton.getHeight());
        closeButton.addListener(new PressListener(new Callback() {
            @Override
            public void onResult(Object data) {
                onBack();
            }
        }));
        addActor(closeButton);
    }

    @Override
    protected void onShow() {
        adPlacement = AdDisplay.pickFullAdKey(true);
        adTexture = AdImageLoader.getTexture(adPlacement, AdType.fullAd);
        // Without a texture, onBack is deferred to an action, and the dialog is hidden so nothing
        // is drawn before that action runs.
        if (adTexture == null) {
            addAction(new CallAction() {
                @Override
                public void invoke() {
                    onBack();
                }
            });
            setVisible(false);
        } else {
            adImage.setDrawable(new TextureRegionDrawable(adTexture));
        }
    }

    @Override
    protected void onHide() {
    }

}
