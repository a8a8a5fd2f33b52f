/*
 * Popup layer that refreshes and preloads ads each time it is shown, then lets the subclass build
 * its content, then either triggers a pending gift or caches an interstitial depending on
 * offersGift. The two callbacks are for child popups: onCloseCallback caches an interstitial when
 * one hides, and onAdCallback triggers a pending gift when offersGift is set.
 */
package per.sunmes.lesrb.actor;

import com.evvebex.common.AdManager;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.ui.Popup;
import per.sunmes.lesrb.ui.PopupLayer;

public abstract class AdScene extends PopupLayer {

    public AdScene() {
    }

    protected boolean offersGift;

    protected Callback<Popup> onCloseCallback = new Callback<Popup>() {
        @Override
        public void onResult(Popup popup) {
            AdManager.cacheInterstitial();
        }
    };

    protected Callback<Popup> onAdCallback = new Callback<Popup>() {
        @Override
        public void onResult(Popup obj) {
            // offersGift is read when the callback fires, not when it was created, so later
            // changes to it apply.
            if (AdScene.this.offersGift) {
                AdManager.tryShowPendingGift();
            }
        }
    };

    @Override
    public final void onShow() {
        AdManager.refreshAds();
        AdManager.cacheVideo();

        onCreateContent();
        // offersGift is read after onCreateContent, so subclasses can set it there.
        if(offersGift) {
            AdManager.tryShowPendingGift();
        } else {
            AdManager.cacheInterstitial();
        }
    }

    public abstract void onCreateContent();
}
