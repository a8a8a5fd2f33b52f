package com.evvebex.common;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;

/**
 * What the game asks of the platform's ads, store and analytics; AdManager holds one and falls
 * back to its own when none is set.
 */
public interface AdEventListener {

    void onEvent(String event);

    boolean isNetworkAvailable();

    boolean isRated();

    boolean isPromoWallReady();

    boolean isInterstitialReady();

    /**
     * The Boolean passed back is the promo wall's result.
     */
    void showPromoWall(Callback<Boolean> callback);

    void refreshAds();

    void showInterstitial(GameListener callback);

    void rateApp();

    void openStoreUrl();

    boolean isBuyer();

    /**
     * Takes the same kind of key that the interstitial passes for its ad.
     */
    void openMarket(String key);
}
