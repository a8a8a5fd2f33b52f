/*
 * Routes ad requests through a replaceable AdEventListener and AdSettings.adViewHandler, and also
 * offers Android screen and action-bar measurements on an instance built from a Context. Before
 * showing a video or interstitial, the showing methods record in two shared flags whether the
 * native and banner ads were loaded, then hide them. Every completion path calls resumePendingAds,
 * which shows again whatever those flags mark. getAdHandler fills in a fallback listener, so these
 * calls work before setAdHandler has been called. The instance methods rely only on the context
 * passed to create.
 */
package com.evvebex.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.evvebex.ad.InterstitialAdDialog;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdSettings;
import com.facebook.ads.R;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.core.PopupManager;

/**
 * 广告相关管理
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdManager {
    /**
     * The instance helpers read resources and configuration from this context.
     */
    private Context context;

    /**
     * Shared by every static method; it is filled lazily by getAdHandler or replaced by
     * setAdHandler.
     */
    private static AdEventListener adHandler;

    /**
     * Never returns null: when no handler was set, it lazily creates a fallback that reports ready
     * and a successful video query, has no interstitial, is offline, unrated and unpaid, and ignores
     * refreshes, rating and events.
     */
    public static AdEventListener getAdHandler() {
        if (adHandler == null) {
            adHandler = new AdEventListener() {
                @Override
                public void onEvent(String event) {
                }

                @Override
                public boolean isNetworkAvailable() {
                    return false;
                }

                @Override
                public boolean isRated() {
                    return false;
                }

                @Override
                public boolean isPromoWallReady() {
                    return true;
                }

                @Override
                public boolean isInterstitialReady() {
                    return false;
                }

                @Override
                public void showPromoWall(Callback<Boolean> callback) {
                    callback.onResult(true);
                }

                @Override
                public void refreshAds() {
                }

                @Override
                public void showInterstitial(GameListener callback) {

                }

                @Override
                public void rateApp() {
                }

                @Override
                public void openStoreUrl() {
                    // The fallback opens AdSettings.appKey as the URI.
                    Gdx.net.openURI(AdSettings.appKey);
                }

                @Override
                public boolean isBuyer() {
                    return false;
                }

                @Override
                public void openMarket(String key) {
                }

            };
        }
        return adHandler;
    }


    /**
     * Setting null makes the next getAdHandler call build a fresh fallback.
     */
    public static void setAdHandler(AdEventListener adHandler) {
        AdManager.adHandler = adHandler;
    }

    /**
     * With the fallback handler, this is always true, which sends showGiftVideo down its video
     * path.
     */
    public static boolean isAdReady() {
        return getAdHandler().isPromoWallReady();
    }

    /**
     * True only when the network is up, the player has not paid, and either the handler has an
     * interstitial or the built-in one is enabled.
     */
    public static boolean isFullAdReady() {
        return isNetworkAvailable() && !isBuyer() && (getAdHandler().isInterstitialReady() || AdConfig.isInterstitialEnabled());
    }

    /**
     * Requires the network, a loaded full ad in adViewHandler, and a player who has not paid.
     */
    public static boolean isRewardAdReady() {
        return isNetworkAvailable() && AdSettings.adViewHandler.isFullAdLoaded() && !isBuyer();
    }

    private static boolean isBuyer() {
        return getAdHandler().isBuyer();
    }

    public static void refreshAds(){
        getAdHandler().refreshAds();
    }

    public static void requestVideoAd(String adPoint, Callback<Boolean> listener) {
        getAdHandler().showPromoWall(listener);
    }

    private static boolean isNetworkAvailable(){
        return getAdHandler().isNetworkAvailable();
    }

    public static void onWatchVideoDone(String point) {
        sendAdEvent(point, "watchVideoDone");
    }

    /**
     * The event ID is built from the "passLevel%d" pattern and the level, under the GameLayer
     * placement.
     */
    public static void reportPassLevel(int level) {
        sendAdEvent("GameLayer", android.support.graphics.drawable.GameUtils.Helpers.format("passLevel%d", level));
    }

    public static void reportRetryLevel(int level) {
        sendAdEvent("GameLayer", android.support.graphics.drawable.GameUtils.Helpers.format("retryLevel%d", level));
    }

    /**
     * The native and banner loaded states are recorded before cacheInterstitial and cacheVideo
     * hide those ads. This lets resumePendingAds show them again once the ad flow finishes.
     */
    private static void refreshAdState() {
        pendingGiftVideo = AdSettings.adViewHandler.isNativeAdLoaded();
        pendingLevelVideo = AdSettings.adViewHandler.isBannerAdLoaded();
        cacheInterstitial();
        cacheVideo();
    }

    /**
     * Set here and by the tryShow methods, and read by resumePendingAds; once set, these flags
     * stay set.
     */
    private static boolean pendingGiftVideo;
    private static boolean pendingLevelVideo;

    /**
     * The two flags are checked independently, so both ads may be retried.
     */
    public static void resumePendingAds() {
        if (pendingGiftVideo) {
            tryShowPendingGift();
        }
        if (pendingLevelVideo) {
            tryShowPendingLevel();
        }
    }

    /**
     * The callback runs only when the video result is true, but pending ads are resumed on any
     * result. With the fallback handler, showPromoWall answers true at once, so resumePendingAds
     * and onFinished both run before the clickVideoBtn event is sent.
     */
    public static void showGiftVideo(final GameListener callback){
        if (isAdReady()) {
            refreshAdState();
            requestVideoAd("GiftClick", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    resumePendingAds();
                    if (value != null && value) {
                        if (callback != null) {
                            callback.onFinished();
                        }
                        onWatchVideoDone("GiftClick");
                    }
                }
            });
            sendAdEvent("GiftClick", "clickVideoBtn");
        } else {
            showAdWithCallback("GiftClick", callback);
        }
    }

    /**
     * Order of preference: the handler's interstitial, then the built-in InterstitialAdDialog, else the
     * callback fires at once. Every path calls callback exactly once.
     */
    public static void showAdWithCallback(final String placement, final GameListener callback) {
        // 广告接口有可显示的插屏时直接显示
        if (getAdHandler().isInterstitialReady()) {
            // State is recorded before the interstitial, so its finish listener can restore the
            // hidden ads.
            refreshAdState();
            getAdHandler().showInterstitial(new GameListener() {
                @Override
                public void onFinished() {
                    resumePendingAds();
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
            return;
        }
        // 没有可显示的插屏且未启用自带插屏时，直接回调
        if (!AdConfig.isInterstitialEnabled()) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        // 显示自带的插屏广告
        refreshAdState();
        // The dialog receives the placement as its return placement, and its hide listener resumes
        // pending ads before the callback.
        InterstitialAdDialog ad = new InterstitialAdDialog(placement);
        ad.setHideListener(new Callback() {
            @Override
            public void onResult(Object arg) {
                resumePendingAds();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        // The dialog is added to the top popup from PopupManager.peek() before show is called.
        PopupManager.peek().addActor(ad);
        ad.show();
    }

    private static void sendAdEvent(String placement, String eventID) {
        getAdHandler().onEvent(eventID);
    }

    public static void openMarket(String adName) {
        getAdHandler().openMarket(adName);
    }

    public static void openStoreUrl() {
        getAdHandler().openStoreUrl();
    }

    public static boolean isConfigLoaded() {
        return AdConfig.isLoaded();
    }

    /**
     * Only when the network is up, the player has not paid and the native ad is not already
     * loaded: it sets the pending flag, shows the native ad and returns true.
     */
    public static boolean tryShowPendingGift() {
        boolean result = false;
        if (isNetworkAvailable() && !isBuyer() && !AdSettings.adViewHandler.isNativeAdLoaded()) {
            pendingGiftVideo = true;
            AdSettings.adViewHandler.showNativeAd();
            result = true;
        }
        return result;
    }

    /**
     * Mirrors tryShowPendingGift for the banner ad, returning true only when it asked to show one.
     */
    public static boolean tryShowPendingLevel() {
        boolean result = false;
        // isRewardAdReady already covers the network and the purchase.
        if (isRewardAdReady() && !AdSettings.adViewHandler.isBannerAdLoaded()) {
            pendingLevelVideo = true;
            AdSettings.adViewHandler.showBannerAd();
            result = true;
        }
        return result;
    }

    public static void cacheInterstitial() {
        AdSettings.adViewHandler.hideNativeAd();
    }

    public static void cacheVideo() {
        AdSettings.adViewHandler.hideBannerAd();
    }

    public static boolean isRated() {
        return getAdHandler().isRated();
    }

    /**
     * The configuration is loaded first, because the interstitial preload follows it.
     */
    public static void preloadAds() {
        AdConfig.loadConfig();
        AdConfig.preloadInterstitial();
    }

    public static void rateApp() {
        getAdHandler().rateApp();
    }

    public static AdManager create(Context context) {
        return new AdManager(context);
    }

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Classifies the screen into 2, 3, 4 or 5 from its sizes in dp. For example, 360x640 with a
     * smallest width of 360 passes both checks and, since 360>=360, returns 3, while a width of
     * 320 returns 2. A width of 540 fails the inner check and returns 4, and a smallest width
     * above 600 returns 5.
     */
    public int getScreenSizeType() {
        Resources resources = context.getResources();

        int screenWidth = ConfigurationHelper.getScreenWidthDp(resources);
        int screenHeight = ConfigurationHelper.getScreenHeightDp(resources);

        int smallestScreenWidth = ConfigurationHelper.getSmallestScreenWidthDp(resources);
        if (smallestScreenWidth <= 600 && screenWidth <= 600
            && (screenWidth <= 960 || screenHeight <= 720)
            && (screenWidth <= 720 || screenHeight <= 960)) {
            if (screenWidth < 500 && (screenWidth <= 640
                || screenHeight <= 480) && (screenWidth <= 480
                || screenHeight <= 640)) {
                if (screenWidth >= 360) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                return 4;
            }
        } else {
            return 5;
        }
    }

    /**
     * On KitKat and later this is always true. On earlier versions it is true unless a permanent
     * menu key is reported.
     */
    public boolean hasSoftMenuKey() {
        Boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            res = true;
        } else {
            ViewConfiguration config = ViewConfiguration.get(context);
            boolean hasMenuKey = ViewConfigurationCompat.hasPermanentMenuKey(config);
            if (hasMenuKey) {
                res = false;
            }
        }
        return res;
    }

    public int getHalfScreenWidth() {
        // Integer division truncates, so a width of 1081 pixels gives 540.
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean isActionBarEmbedTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        // The styled attributes must be recycled after the height is read, which happens before
        // the method returns.
        TypedArray a = context.obtainStyledAttributes(null, android.support.v7.appcompat.R.styleable.ActionBar,
            R.attr.actionBarStyle, 0);
        final int height = a.getLayoutDimension(android.support.v7.appcompat.R.styleable.ActionBar_height, 0);
        final Resources r = context.getResources();
        // When tabs are not embedded, the height is capped at the stacked maximum dimension; for
        // example, 56 with a cap of 48 gives 48. When tabs are embedded, the cap equals the
        // height, so the result is unchanged.
        final int maxHeight =
            !isActionBarEmbedTabs() ? r.getDimensionPixelSize(
                R.dimen.abc_action_bar_stacked_max_height)
                : height;
        final int finalHeight = Math.min(height, maxHeight);
        a.recycle();
        return finalHeight;
    }

    public boolean isLegacyTarget() {
        // Target SDK versions below 14 count as legacy.
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getActionBarTabMaxWidth() {
        return context.getResources().getDimensionPixelSize(
            R.dimen.abc_action_bar_stacked_tab_max_width);
    }
}
