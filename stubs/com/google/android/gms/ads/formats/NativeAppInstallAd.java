/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only. */
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public final class NativeAppInstallAd extends NativeAd {
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(Context context) {
    }

    /**
     * Every getter returns fixed sample content here; the SDK returns the served ad's assets.
     */
    public CharSequence getHeadline() {
        return "Sample app";
    }

    public CharSequence getBody() {
        return "An app offered by the ad service.";
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image(0xFF3F7FBF);
    }

    public List<Image> getImages() {
        return images(0xFF7FBF3F);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public CharSequence getPrice() {
        return "Free";
    }

    public CharSequence getStore() {
        return "Store";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
