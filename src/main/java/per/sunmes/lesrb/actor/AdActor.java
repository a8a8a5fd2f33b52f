/*
 * Popup base that picks between an ad path and a no-ad path: runAdFlow calls onAdReady when ads
 * are enabled and a rewarded ad is ready, otherwise onNoAd, while the flags decide which ads are
 * preloaded along the way.
 */
package per.sunmes.lesrb.actor;

import com.evvebex.common.AdManager;

import per.sunmes.lesrb.ui.Popup;

public abstract class AdActor extends Popup {

    protected boolean adEnabled;
    protected boolean adOnExit;
    protected boolean bannerOnExit;

    protected final void runAdFlow() {
        // Exactly one of onAdReady and onNoAd runs per call.
        if (adEnabled && AdManager.isRewardAdReady()) {
            AdManager.tryShowPendingLevel();
            onAdReady();
        } else {
            if (bannerOnExit) {
                AdManager.cacheVideo();
            }
            onNoAd();
        }
        // Independent of the branch above: an interstitial is cached whenever adOnExit is set.
        if (adOnExit) {
            AdManager.cacheInterstitial();
        }
    }

    public abstract void onAdReady();
    public abstract void onNoAd();
}
