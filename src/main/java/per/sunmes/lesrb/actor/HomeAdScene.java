/*
 * Ad scene whose content is an exit-ad dialog and, when needsHomeAd is set, a one-time home
 * interstitial. Both dialogs report through the inherited hide and show callbacks, and the back
 * key shows the exit dialog.
 */
package per.sunmes.lesrb.actor;

import com.evvebex.ad.ExitAdDialog;
import com.evvebex.ad.InterstitialAdDialog;
import com.evvebex.common.AdManager;

import per.sunmes.lesrb.action.CallAction;

public abstract class HomeAdScene extends AdScene {

    /**
     * Static flag shared by all instances; cleared once a scene has queued the home ad, so each
     * setting yields one showing.
     */
    public static boolean needsHomeAd;

    private ExitAdDialog adBanner;

    InterstitialAdDialog homeAd;

    @Override
    public void onCreateContent() {
        adBanner = new ExitAdDialog();
        addActor(adBanner);
        adBanner.setHideListener(onCloseCallback);
        adBanner.setShowListener(onAdCallback);

        if(needsHomeAd) {
            final HomeAdScene self = this;
            homeAd = new InterstitialAdDialog("Home");
            addActor(homeAd);
            homeAd.setHideListener(onCloseCallback);
            homeAd.setShowListener(onAdCallback);
            // The show is deferred to the first time homeAd acts, rather than happening during
            // onCreateContent.
            homeAd.addAction(new CallAction() {
                @Override
                public void invoke() {
                    self.homeAd.show();
                }
            });
            needsHomeAd = false;
        }

        AdManager.cacheVideo();
    }

    @Override
    protected final boolean onBack() {
        // adBanner exists only after onCreateContent has run from onShow; a back press before that
        // throws NullPointerException.
        adBanner.show();
        return super.onBack();
    }
}
