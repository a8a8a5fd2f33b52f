/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    /** Set by a test to make every ad load fail; loads succeed otherwise. */
    public static boolean loadsFail;

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Answers a load as the service would, on the main thread; a failure comes after a timeout. */
    public static void answer(Runnable loaded, Runnable failed) {
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        if (loadsFail) {
            handler.postDelayed(failed, 3000);
        } else {
            handler.post(loaded);
        }
    }
}
