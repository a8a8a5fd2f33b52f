/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only. */
package com.google.android.gms.ads.formats;

import android.content.Context;

import java.util.List;

public final class NativeContentAd extends NativeAd {

    public NativeContentAd(Context context) {
    }

    public CharSequence getHeadline() {
        return "Sample content";
    }

    public CharSequence getBody() {
        return "Content offered by the ad service.";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public CharSequence getAdvertiser() {
        return "Advertiser";
    }

    public List<Image> getImages() {
        return images(0xFFBF7F3F);
    }

    /**
     * Always null here; the SDK gives the ad's logo when one is served.
     */
    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
