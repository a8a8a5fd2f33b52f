/*
 * Runs the Android activity under Robolectric, with a shadow that answers the GL check, and checks
 * each job the activity does: the game view, ads, billing, market links, analytics and resource
 * helpers. Every test builds a fresh activity through start and drives the main looper with idle
 * or timeOut to run posted work. Callbacks meant for the game only run once renderFrame drains the
 * activity's queued runnables. The static switches MobileAds.loadsFail and
 * RewardedVideoAd.closeEarly are reset around each test, and GameContext.effects is cleared first
 * so effect counts start from zero.
 */
package com.mivinia.candy.frozen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.utils.Array;
import com.bellelio.common.inapp.IabHelper;
import com.evvebex.common.AdManager;
import com.evvebex.oldad.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import per.sunmes.lesrb.util.GameContext;

/**
 * The Android shell, each job from the activity's own start. No test destroys the activity, as
 * onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class GameActivityTest {
    /**
     * Kept so a test can pause and resume the activity; each start call replaces it.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void clean() {
        // Cleared because effects left by an earlier activity would change the size check and the
        // index 0 used by the banner test.
        GameContext.effects.clear();
        MobileAds.loadsFail = false;
        RewardedVideoAd.closeEarly = false;
    }

    @After
    public void restore() {
        // Reset again after each test because these switches are static, and a test that fails
        // midway would otherwise leave them set for the next.
        MobileAds.loadsFail = false;
        RewardedVideoAd.closeEarly = false;
    }

    private GameActivity start() {
        // setup runs the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a failing ad load time out. */
    private static void timeOut() {
        // Moves the main looper clock on by 4 seconds, running delayed tasks as they fall due, so
        // a timed-out load within that span is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Runs what was posted to the game's render thread, as its next frame would. */
    private static void renderFrame(GameActivity activity) {
        Array<Runnable> posted = new Array<Runnable>();
        // The queue is copied and emptied while holding the lock on the list itself, and the
        // copies run after the lock is released, so a runnable that posts more work adds it for
        // the next call instead of changing the list being looped over.
        synchronized (activity.getRunnables()) {
            posted.addAll(activity.getRunnables());
            activity.getRunnables().clear();
        }
        for (Runnable runnable : posted) {
            runnable.run();
        }
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        // Depth-first search collecting the view and every descendant that is an instance of type,
        // in tree order; a view that is not a group yields at most itself.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static boolean logged(String tag, String text) {
        // True if any log line for the tag contains the text as a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private String nextMarketPage(GameActivity activity) {
        // Idles first so a posted activity start has run, then takes the next started intent,
        // which consumes it, and returns its data URI as text, or null if nothing was started.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData().toString();
    }

    @Test
    public void startSetsUpTheGameViewAdsAndBilling() {
        GameActivity activity = start();
        idle();
        View content = activity.findViewById(android.R.id.content);
        // Exactly one GLSurfaceView is under the content view.
        assertEquals(1, find(content, GLSurfaceView.class).size());
        assertEquals("YOUR_ADMOB_AD_UNIT_ID_2", GameActivity.rewardedAdUnitId);
        assertEquals("YOUR_ADMOB_AD_UNIT_ID_3", GameActivity.nativeAdUnitId);
        assertEquals("market://search?q=pub:demo.studio", AdSettings.appKey);
        assertEquals("default", AdSettings.channel);
        // the game's ad handler is the activity: its interstitial loaded at start
        assertTrue(AdManager.getAdHandler().isInterstitialReady());
        assertFalse(AdManager.isRated());
        // Start registers one effect; the banner test later advances it through effects.get(0).
        assertEquals(1, GameContext.effects.size);
        // This log line shows billing setup finished before the inventory query.
        assertTrue(logged("CooYoGameActivity", "Setup successful. Querying inventory."));
    }

    @Test
    public void interstitialCloseCompletesTheWaitingListenerOnTheGameThread() {
        GameActivity activity = start();
        idle();
        final boolean[] closed = {false};
        // Idling the main looper alone must not run the callback; it only runs once renderFrame
        // drains the render queue.
        AdManager.showAdWithCallback("PauseDialog", () -> closed[0] = true);
        idle();
        assertFalse(closed[0]);
        renderFrame(activity);
        assertTrue(closed[0]);
    }

    @Test
    public void rewardedVideoReportsOneResultForEachView() {
        GameActivity activity = start();
        idle();
        final List<Boolean> results = new ArrayList<Boolean>();
        // The listener must get exactly one result, TRUE, and only through the render queue.
        AdManager.requestVideoAd("LoseDialog", results::add);
        idle();
        renderFrame(activity);
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));

        // the gift video rewards its listener only when watched to the end
        final int[] gifts = {0};
        AdManager.showGiftVideo(() -> gifts[0]++);
        idle();
        renderFrame(activity);
        assertEquals(1, gifts[0]);
        // With closeEarly set, the video closes before its end, and the gift count stays at 1.
        RewardedVideoAd.closeEarly = true;
        AdManager.showGiftVideo(() -> gifts[0]++);
        idle();
        renderFrame(activity);
        assertEquals(1, gifts[0]);
    }

    @Test
    public void failedBannerShowsTheHouseBannerWhichRotates() {
        // Loads fail from before the activity starts, so its own start-up loads fail as well.
        MobileAds.loadsFail = true;
        GameActivity activity = start();
        AdManager.preloadAds();
        // The failed loads time out before the banner is asked to show, so the banner counts as
        // loaded through the house image.
        timeOut();
        AdSettings.adViewHandler.showBannerAd();
        assertTrue(AdSettings.adViewHandler.isBannerAdLoaded());
        ImageView house = activity.findViewById(R.id.cooyo_adImageView);
        assertNotNull(house.getDrawable());
        assertEquals(View.VISIBLE, ((View) house.getParent()).getVisibility());
        house.performClick();
        String first = nextMarketPage(activity);
        assertTrue(first, first.startsWith("market://details?id=com.example."));

        // 20 s of frames later the house banner reloads with the next ad
        for (int i = 0; i < 21; i++) {
            GameContext.effects.get(0).update(1f);
        }
        idle();
        ImageView next = activity.findViewById(R.id.cooyo_adImageView);
        next.performClick();
        String second = nextMarketPage(activity);
        assertTrue(second.startsWith("market://details?id=com.example."));
        // A different market page on the second click shows that another house ad was loaded.
        assertFalse(first.equals(second));
        AdSettings.adViewHandler.hideBannerAd();
        assertFalse(AdSettings.adViewHandler.isBannerAdLoaded());
    }

    @Test
    public void nativeAdFillsItsLayoutOrFallsBackToTheHouseAd() {
        GameActivity activity = start();
        idle();
        View content = activity.findViewById(android.R.id.content);
        AdManager.refreshAds();
        idle();
        // The first install-ad view found; its parent is the layout that showNativeAd and
        // hideNativeAd make visible and gone.
        NativeAppInstallAdView installAd = find(content, NativeAppInstallAdView.class).get(0);
        View adLayout = (View) installAd.getParent();
        TextView headline = installAd.findViewById(R.id.appinstall_headline);
        assertEquals("Sample app", headline.getText().toString());
        AdSettings.adViewHandler.showNativeAd();
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        AdSettings.adViewHandler.hideNativeAd();
        assertEquals(View.GONE, adLayout.getVisibility());

        // With loads failing, a preload and a refresh followed by the timeout leave no native ad,
        // so showing one brings up the house image instead.
        MobileAds.loadsFail = true;
        AdManager.preloadAds();
        AdManager.refreshAds();
        timeOut();
        AdSettings.adViewHandler.showNativeAd();
        ImageView house = activity.findViewById(R.id.cooyo_adImageView);
        assertNotNull(house.getDrawable());
        assertEquals(View.VISIBLE, ((View) house.getParent()).getVisibility());
    }

    @Test
    public void rateMarketAndStorePagesOpen() {
        GameActivity activity = start();
        idle();
        AdManager.rateApp();
        // rateApp opens the app's own market page and stores isRate as true in the setting
        // preferences, which isRated then reports.
        assertEquals("market://details?id=com.mivinia.candy.frozen", nextMarketPage(activity));
        assertTrue(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("isRate", false));
        assertTrue(AdManager.isRated());
        AdManager.openMarket("com.example.gemtrail");
        assertEquals("market://details?id=com.example.gemtrail", nextMarketPage(activity));
        AdManager.openStoreUrl();
        assertEquals("market://search?q=pub:demo.studio", nextMarketPage(activity));

        // The result turns false once the active network info is null, so it depends on there
        // being an active network.
        assertTrue(AdManager.isFullAdReady());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AdManager.isFullAdReady());
    }

    @Test
    public void billingConsumesOwnedItemsAndIsUnpaidOtherwise() {
        // The first start owns nothing, so the inventory query finishes without consuming
        // anything. After sp_buyitem299 is marked owned, a second activity is started and its
        // query consumes it. Logs are kept across both starts, so the last check relies on the
        // consumption line first appearing after the second.
        start();
        idle();
        assertTrue(logged("CooYoGameActivity", "Initial inventory query finished"));
        assertFalse(logged("CooYoGameActivity", "Consumption successful"));

        IabHelper.ownForTest("sp_buyitem299");
        start();
        idle();
        assertTrue(logged("CooYoGameActivity", "Consumption successful. Provisioning."));
    }

    @Test
    public void analyticsEventsReachUmengOnTheUiThread() throws InterruptedException {
        start();
        idle();
        // Reporting from another thread logs nothing until the main looper runs. The event line
        // then names the test's own thread, the one that runs the looper.
        Thread render = new Thread(() -> AdManager.reportPassLevel(3), "render");
        render.start();
        render.join();
        assertFalse(logged("MobclickAgent", "passLevel3"));
        idle();
        assertTrue(logged("MobclickAgent", "onEvent passLevel3 on " + Thread.currentThread().getName()));
        // Pausing and then resuming must each reach the analytics log.
        controller.pause();
        controller.resume();
        assertTrue(logged("MobclickAgent", "onPause GameActivity"));
        assertTrue(logged("MobclickAgent", "onResume GameActivity"));
    }

    @Test
    public void adManagerHelpersReadTheProjectResources() {
        GameActivity activity = start();
        AdManager helpers = AdManager.create(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        // The screen size type is 3 from 360 dp wide and 2 below.
        assertEquals(widthDp >= 360 ? 3 : 2, helpers.getScreenSizeType());
        assertTrue(helpers.hasSoftMenuKey());
        assertEquals(metrics.widthPixels / 2, helpers.getHalfScreenWidth());
        assertFalse(helpers.isActionBarEmbedTabs());
        // the action bar style is 56dp high, capped by the stacked maximum of 48dp
        assertEquals(Math.round(48 * metrics.density), helpers.getActionBarHeight());
        assertFalse(helpers.isLegacyTarget());
        // The tab maximum width is 180 dp, converted with the display density and rounded.
        assertEquals(Math.round(180 * metrics.density), helpers.getActionBarTabMaxWidth());
    }
}
