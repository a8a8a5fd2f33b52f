/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private static int loads;

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Delivers a native ad to a registered listener, app install and content ads in turn. */
    public void loadAd(AdRequest request) {
        // The counter is static and advances only when both listener types are set, so all loaders
        // share the turn order: with both set, the first load serves an app install ad and the
        // next a content ad. The SDK picks by what the server returns.
        final boolean appInstall = builder.appInstallListener != null
                && (builder.contentListener == null || loads++ % 2 == 0);
        MobileAds.answer(new Runnable() {
            @Override
            public void run() {
                if (appInstall) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(builder.context));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(builder.context));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        final Context context;
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;
        /**
         * Options are stored but never read here, so video settings have no effect, unlike in the
         * SDK.
         */
        NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
