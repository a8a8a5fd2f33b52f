package com.evvebex.common;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;

/**
 * What the game asks of the platform's ads, store and analytics; AdManager holds one and falls
 * back to its own when none is set.
 */
public interface AdEventListener {

    void sendEvent(String event);

    boolean isVideoEnabled();

    boolean isBannerReady();

    boolean isReady();

    boolean isInterstitialReady();

    void queryAdAvailable(Callback<Boolean> callback);

    void pause();

    void showAd(GameListener callback);

    void resume();

    void openUrl();

    boolean isShowing();

    void logEvent(String event);
}
