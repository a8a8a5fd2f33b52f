/*
 * Configures the host activity before the libGDX game starts: initGame fills inherited settings
 * (preferences name, ad unit ids, purchase SKUs, portrait orientation, store link) and installs
 * three bridges. AdSettings.adViewHandler and adAdapter let ad code query installed apps, show or
 * hide banners, fetch ad data and image paths, and record clicks, while the AdEventListener given
 * to AdManager lets game code request interstitials, the promo wall, rating and market links. The
 * listener and callback fields link them: the handler stores the caller's object before showing,
 * and the adapter reports the outcome to it. An UpdateListener drives the banner timer each frame.
 */
package com.mivinia.candy.frozen;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.support.graphics.drawable.GameUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evvebex.game.GameApp;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdDisplay;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdSettings;
import com.evvebex.oldad.AdType;
import com.evvebex.oldad.AdViewHandler;
import com.evvebex.common.AdEventListener;
import com.evvebex.common.AdManager;
import com.bellelio.common.ads.AdAdapter;
import com.umeng.analytics.MobclickAgent;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.input.UpdateListener;
import per.sunmes.lesrb.util.GameContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends com.bellelio.common.activity.GameActivity {

    /**
     * Listener from the latest showInterstitial request, which onInterstitialClosed reports to;
     * each new request replaces it, and it is null until the first one.
     */
    GameListener listener;
    /**
     * Callback from the latest showPromoWall request, which onPromoWallResult passes the wall's
     * boolean result to; replaced on each request and null before the first.
     */
    Callback<Boolean> callback;

    /**
     * Declared final, so subclasses cannot replace this setup.
     */
    @Override
    public final void initGame() {
        prefsName = "setting";

        interstitialAdUnitId = "YOUR_ADMOB_AD_UNIT_ID_1";
        rewardedAdUnitId = "YOUR_ADMOB_AD_UNIT_ID_2";
        nativeAdUnitId = "YOUR_ADMOB_AD_UNIT_ID_3";
        bannerAdUnitId = "YOUR_ADMOB_AD_UNIT_ID_4";

        billingPublicKey = "";
        // Four purchasable product ids handed to the inherited billing setup.
        skuList = new String[] {"sp_buyitem099", "sp_buyitem299", "sp_buyitem599", "sp_buyitem1599"};
        orientation = Configuration.ORIENTATION_PORTRAIT;

        AdSettings.fullAdIndex = 1;
        // The same market search URL is stored both as storeUrl and as AdSettings.appKey.
        final String marketUrl = "market://search?q=pub:demo.studio";
        storeUrl = marketUrl;
        AdSettings.appKey = marketUrl;
        AdSettings.channel = GameUtils.Helpers.getChannel(this);
        AdSettings.region = GameUtils.Helpers.getRegion(this);
        // Captured so the anonymous classes below can reach the activity's listener and callback
        // fields and its methods.
        final GameActivity activity = this;
        // Adapter through which the ad code asks the activity to show or hide its banner and promo
        // views and asks whether they are available.
        AdSettings.adViewHandler = new AdViewHandler() {
            @Override
            public Map<String, Boolean> getInstalledApps() {
                // Flags 0 requests plain PackageInfo entries; only applicationInfo.flags and
                // packageName are read below.
                List<PackageInfo> list = activity.getPackageManager().getInstalledPackages( 0);
                Map< String, Boolean> map = new HashMap<String, Boolean>();
                for (int i = 0; i < list.size(); i++) {
                    PackageInfo packageInfo = list.get(i);
                    //判断非系统应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // Matching packages map to true; system packages are simply absent, so
                        // looking one up returns null rather than false.
                        map.put(packageInfo.packageName, true);
                    }
                }
                return map;
            }

            @Override
            public void hideNativeAd() {
                activity.hidePromoBanner();
            }

            @Override
            public void showNativeAd() {
                activity.showPromoBanner();
            }

            @Override
            public void showBannerAd() {
                activity.showBanner();
            }

            @Override
            public void hideBannerAd() {
                activity.hideBanner();
            }

            @Override
            public boolean isBannerAdLoaded() {
                return activity.isBannerVisible();
            }

            @Override
            public boolean isNativeAdLoaded() {
                return activity.isPromoBannerReady();
            }

            @Override
            public boolean isFullAdLoaded() {
                return GameActivity.isBillingEnabled();
            }
        };

        // Supplies ad content, cached image paths and layout to the inherited activity, and is the
        // path by which interstitial closes and promo-wall results come back to game code.
        adAdapter = new AdAdapter() {
            @Override
            public String getBannerAdData(boolean flag) {
                return AdDisplay.getBannerAdData(true);
            }
            @Override
            public String getNativeAdData(boolean flag) {
                return AdDisplay.getNativeAdData(true);
            }
            @Override
            public String[] getBannerAdList() {
                return AdConfig.bannerAdList;
            }
            @Override
            public String[] getNativeAdList() {
                return AdConfig.nativeAdList;
            }
            @Override
            public String getBannerImagePath(String iconUrl) {
                return AdImageLoader.getCachePath(iconUrl, AdType.bannerAd);
            }
            @Override
            public String getNativeImagePath(String imageUrl) {
                return AdImageLoader.getCachePath(imageUrl, AdType.nativeAd);
            }
            @Override
            public RelativeLayout.LayoutParams getBannerLayoutParams() {
                // Banner and native layouts are the same: wrap-content size, pinned to the
                // parent's bottom edge and centred, with no margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.setMargins(0, 0, 0, 0);
                return params;
            }
            @Override
            public RelativeLayout.LayoutParams getNativeLayoutParams() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.setMargins(0, 0, 0, 0);
                return params;
            }
            @Override
            public void onBannerAdEvent(String key, String placement) {
                // Clicks are recorded under the ad key, the ad type and the placement the ad was
                // shown in.
                AdDisplay.recordClick(key, AdType.bannerAd, placement);
            }
            @Override
            public void onNativeAdEvent(String key, String placement) {
                AdDisplay.recordClick(key, AdType.nativeAd, placement);
            }
            @Override
            public void onInterstitialClosed() {
                // Covers an interstitial closing before any showInterstitial request has stored a
                // listener.
                if (activity.listener != null) {
                    activity.listener.onFinished();
                }
            }
            @Override
            public void onPromoWallResult(boolean flag) {
                // Same guard for the promo wall: the result is dropped when no callback has been
                // stored.
                if (activity.callback != null) {
                    activity.callback.onResult(flag);
                }
            }
        };

        // libGDX backend settings; the accelerometer and compass sensors are switched off.
        config = new AndroidApplicationConfiguration();
        config.useAccelerometer=false;
        config.useCompass=false;

        gameListener = new GameApp();

        // Handler that game code reaches through AdManager; most methods forward straight to the
        // activity.
        AdManager.setAdHandler(new AdEventListener() {
            @Override
            public void onEvent(final String value) {
                // The analytics event is posted to the Android UI thread with runOnUiThread and
                // logged there through MobclickAgent, whatever thread called onEvent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(GameActivity.this, value);
                    }
                });
            }

            @Override
            public void showInterstitial(GameListener listener) {
                // The listener must be stored before the ad is shown, so
                // adAdapter.onInterstitialClosed finds it when the ad closes.
                activity.listener = listener;
                activity.showInterstitial();
            }

            @Override
            public boolean isInterstitialReady() {
                return activity.isInterstitialReady();
            }

            @Override
            public boolean isBuyer() {
                return activity.isBuyer();
            }

            @Override
            public void refreshAds() {
                activity.refreshAds();
            }

            @Override
            public void showPromoWall(Callback<Boolean> callback) {
                // Stored first for the same reason: onPromoWallResult reads activity.callback.
                activity.callback = callback;
                activity.showPromoWall();
            }

            @Override
            public boolean isPromoWallReady() {
                return activity.isPromoWallReady();
            }

            @Override
            public void rateApp() {
                activity.rateApp();
            }

            @Override
            public boolean isNetworkAvailable() {
                return activity.isNetworkAvailable();
            }

            @Override
            public void openMarket(String msg) {
                activity.openMarket(msg);
            }

            @Override
            public void openStoreUrl() {
                activity.openStoreUrl();
            }
            @Override
            public boolean isRated() {
                return activity.isRated();
            }
        });

        // GameBase.render calls every entry in GameContext.effects once per frame with the frame
        // delta, so this advances the banner timer in game time; an exception it throws is
        // discarded there.
        UpdateListener updateListener = new UpdateListener() {
            @Override
            public void update(float dt) {
                activity.updateBannerTimer(dt);
            }
        };
        GameContext.effects.add(updateListener);
    }
}
