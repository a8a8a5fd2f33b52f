package com.bellelio.common.ads;

import android.widget.RelativeLayout;

/**
 * What the ad controllers ask of the game: the house banner and native ads, their layout, click
 * tracking, and where interstitial and rewarded video results go.
 */
public interface AdAdapter {

    /**
     * The boolean selects whether the following ad's data is wanted rather than the current one's.
     */
    String getBannerAdData(boolean next);

    String getNativeAdData(boolean next);

    String[] getBannerAdList();

    String[] getNativeAdList();

    String getBannerImagePath(String key);

    String getNativeImagePath(String key);

    RelativeLayout.LayoutParams getBannerLayoutParams();

    RelativeLayout.LayoutParams getNativeLayoutParams();

    void onBannerAdEvent(String key, String placement);

    void onNativeAdEvent(String key, String placement);

    void onInterstitialClosed();

    /**
     * rewarded reports the result of the promo wall; the receiver decides what to grant.
     */
    void onPromoWallResult(boolean rewarded);
}
