/*
 * Checks the game's house cross-promotion ads against the bundled ad list and images, with the
 * network reported as down. Each test starts a fresh game on the menu and installs a recording
 * platform as the ad handler. The exit and interstitial dialogs, the icon-ad group and AdDisplay's
 * choices are then driven through taps, the back key and direct calls. Results are read from what
 * the platform was asked to open, from the exit count kept by GameHarness, and from the counters
 * stored in the "houseads" preferences.
 */
package com.evvebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.evvebex.GameHarness;
import com.evvebex.common.AdEventListener;
import com.evvebex.common.AdItem;
import com.evvebex.common.AdManager;
import com.evvebex.g.cf.game.MenuScreen;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdDisplay;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdType;

import org.junit.Test;

import java.io.File;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.callback.GameListener;
import per.sunmes.lesrb.core.PopupManager;

/** The game's own cross-promotion ads, offline from the bundled list and images. */
public class HouseAdsTest {

    /** The platform as the game sees it, recording what it is asked. */
    static final class Platform implements AdEventListener {
        /**
         * Each key passed to openMarket, in call order; openStoreUrl calls are counted separately
         * in storeVisits.
         */
        final Array<String> opened = new Array<String>();
        int storeVisits;

        @Override public void onEvent(String event) { }
        @Override public boolean isNetworkAvailable() { return false; }
        @Override public boolean isRated() { return true; }
        @Override public boolean isPromoWallReady() { return false; }
        @Override public boolean isInterstitialReady() { return false; }
        /**
         * Answers false at once, so anything waiting on the promo wall carries on rather than
         * waiting forever.
         */
        @Override public void showPromoWall(Callback<Boolean> callback) { callback.onResult(false); }
        @Override public void refreshAds() { }
        @Override public void showInterstitial(GameListener callback) { }
        @Override public void rateApp() { }
        @Override public void openStoreUrl() { storeVisits++; }
        @Override public boolean isBuyer() { return false; }
        @Override public void openMarket(String key) { opened.add(key); }
    }

    private static Platform startOnTheMenu() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        Platform platform = new Platform();
        // Must come after GameHarness.start, which sets the ad handler back to null.
        AdManager.setAdHandler(platform);
        return platform;
    }

    /**
     * Searches depth-first through nested groups and returns the first visible actor of the type,
     * or null if there is none.
     */
    private static <T extends Actor> T visible(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor) && actor.isVisible()) return type.cast(actor);
            if (actor instanceof Group) {
                T found = visible((Group) actor, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backOnTheMenuOffersTheExitAd() {
        Platform platform = startOnTheMenu();
        MenuScreen menu = (MenuScreen) PopupManager.peek();
        GameHarness.back();
        ExitAdDialog exit = visible(menu, ExitAdDialog.class);
        assertTrue(exit != null);
        // The exit dialog keeps the key of the full-screen ad it shows in adPlacement.
        String key = exit.adPlacement;
        assertTrue(key, key.startsWith("com.example."));
        // The child indices rely on the dialog's child order: 5 closes the dialog, 1 opens the ad,
        // 3 opens the store page and 4 exits.
        GameHarness.tap(exit.getChildren().get(5));
        assertFalse(exit.isVisible());

        GameHarness.back();
        key = exit.adPlacement;
        GameHarness.tap(exit.getChildren().get(1));
        assertEquals(key, platform.opened.first());
        // The click is counted under the key followed by "_house_clicks_fullAd".
        assertEquals(1, AdConfig.getPreferences().getInteger(key + "_house_clicks_fullAd", 0));
        GameHarness.tap(exit.getChildren().get(3));
        assertEquals(1, platform.storeVisits);
        // Opening the store must not leave the game; exits counts only exit calls, which the
        // harness proxy intercepts.
        assertEquals(0, GameHarness.exits);
        GameHarness.tap(exit.getChildren().get(4));
        assertEquals(1, GameHarness.exits);
    }

    @Test
    public void withoutACachedFullAdBackExits() {
        startOnTheMenu();
        for (String key : AdConfig.adKeys) {
            new File(AdImageLoader.getCachePath(key, AdType.fullAd)).delete();
        }
        // The cached files and the textures already loaded from them are both dropped, so no
        // full-screen ad is left to offer.
        AdImageLoader.textureCache.clear();
        GameHarness.back();
        // Two frames give the back handling time to reach the application's exit.
        GameHarness.frames(2);
        assertEquals(1, GameHarness.exits);
    }

    @Test
    public void fullScreenAdsCloseIntoTheWaitingListener() {
        startOnTheMenu();
        MenuScreen.needsHomeAd = true;
        PopupManager.showWithFade(new MenuScreen());
        MenuScreen menu = GameHarness.until(MenuScreen.class);
        InterstitialAdDialog home = visible(menu, InterstitialAdDialog.class);
        assertTrue(home != null);
        GameHarness.tap(home.getChildren().get(2));
        assertFalse(home.isVisible());

        final boolean[] done = {false};
        // The callback must not run while the ad is still open; it runs only when the ad's close
        // button is tapped.
        AdManager.showAdWithCallback("WinDialog", () -> done[0] = true);
        InterstitialAdDialog ad = visible(menu, InterstitialAdDialog.class);
        assertTrue(ad != null);
        assertFalse(done[0]);
        GameHarness.tap(ad.getChildren().get(2));
        assertTrue(done[0]);
    }

    @Test
    public void dialogsShowThreeIconAdsAndCountThem() {
        Platform platform = startOnTheMenu();
        IconAdBtns icons = new IconAdBtns("PauseDialog");
        PopupManager.peek().addActor(icons);
        icons.setPosition(360, 640);
        assertEquals(3, icons.getChildren().size);
        // Building the group counts one show for every key in the list.
        for (String key : AdConfig.adKeys) {
            assertEquals(1, AdConfig.getPreferences().getInteger(key + "_showTimes_iconad", 0));
        }
        icons.reload();
        // Reloading shows the icons again, so the first key's count goes from 1 to 2.
        assertEquals(2, AdConfig.getPreferences().getInteger(AdConfig.adKeys[0] + "_showTimes_iconad", 0));
        GameHarness.tap(icons.getChildren().get(0));
        assertEquals(1, platform.opened.size);
        assertEquals(1, AdConfig.getPreferences().getInteger(platform.opened.first() + "_house_clicks_iconAd", 0));

        // with an icon not yet downloaded, the dialog's group still builds, that slot empty
        new File(AdImageLoader.getCachePath(AdConfig.adKeys[2], AdType.iconAd)).delete();
        AdImageLoader.textureCache.clear();
        // A slot whose icon file is missing stays empty, but the group still has three children.
        assertEquals(3, new IconAdBtns("WinDialog").getChildren().size);
    }

    @Test
    public void fullAdsRotateAndIconAdsGoFewestShownFirst() {
        startOnTheMenu();
        // The rotation position is static in AdDisplay and survives GameHarness.start, so these
        // picks are compared with each other and not with a fixed key.
        String first = AdDisplay.pickFullAdKey(true);
        String second = AdDisplay.pickFullAdKey(true);
        String third = AdDisplay.pickFullAdKey(true);
        assertNotEquals(first, second);
        assertNotEquals(second, third);
        assertNotEquals(first, third);
        // The fourth pick equals the first, so three cached full ads rotate and then wrap around.
        // Passing false reads the current turn without moving it, so the next call with true still
        // returns the first key.
        assertEquals(first, AdDisplay.pickFullAdKey(false));
        assertEquals(first, AdDisplay.pickFullAdKey(true));

        Preferences prefs = AdConfig.getPreferences();
        prefs.putInteger(AdConfig.adKeys[0] + "_showTimes_iconad", 5);
        prefs.putInteger(AdConfig.adKeys[2] + "_showTimes_iconad", 2);
        // Counts are key 1 unset or below 2, key 2 at 2 and key 0 at 5, so the fewest-shown order
        // gives indices 1, 2, 0.
        Array<AdItem> items = AdDisplay.getAdItems();
        assertEquals(1, items.get(0).index);
        assertEquals(2, items.get(1).index);
        assertEquals(0, items.get(2).index);
    }
}
