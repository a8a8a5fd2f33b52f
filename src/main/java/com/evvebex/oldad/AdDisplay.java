package com.evvebex.oldad;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.evvebex.common.AdItem;
import com.evvebex.common.AdManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses which house ad to show: the icon ads shown least, and the full, banner and native ads in
 * turn; records clicks.
 */
public final class AdDisplay {
    /** Next position to try in each ad type's list. */
    private static final Map<AdType, Integer> turns = new HashMap<AdType, Integer>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AdDisplay() {
    }

    /**
     * The three icon ads to show, fewest shown first; apps the handler reports installed and ads
     * with no cached icon are left out.
     */
    public static Array<AdItem> getAdItems() {
        Preferences prefs = AdConfig.getPreferences();
        Map<String, Boolean> installed = AdSettings.adViewHandler.getInstalledApps();
        Array<AdItem> items = new Array<AdItem>();
        for (int i = 0; i < AdConfig.adKeys.length; i++) {
            String key = AdConfig.adKeys[i];
            // A null installed-apps map, as the default handler returns, skips only the uncached
            // icons.
            if ((installed != null && installed.containsKey(key)) || !AdImageLoader.isCached(key, AdType.iconAd)) {
                continue;
            }
            // The item keeps the ad's index in adKeys; an ad never shown counts 0.
            items.add(new AdItem(i, prefs.getInteger(key + "_showTimes_iconad", 0)));
        }
        // A stable sort, so ads shown as often keep the list's order.
        items.sort(new Comparator<AdItem>() {
            @Override
            public int compare(AdItem a, AdItem b) {
                return a.showTimes - b.showTimes;
            }
        });
        // With fewer than three eligible ads, all of them are returned.
        items.truncate(3);
        return items;
    }

    /**
     * With next false, the same key is returned again on the following call.
     */
    public static String pickFullAdKey(boolean next) {
        return nextCached(AdConfig.adKeys, AdType.fullAd, next);
    }

    public static String getBannerAdData(boolean next) {
        return nextCached(AdConfig.bannerAdList, AdType.bannerAd, next);
    }

    public static String getNativeAdData(boolean next) {
        return nextCached(AdConfig.nativeAdList, AdType.nativeAd, next);
    }

    /** Counts a click on the ad and reports it as an ad event. */
    public static void recordClick(String key, AdType type, String placement) {
        Preferences prefs = AdConfig.getPreferences();
        // The enum name is part of the key: key "k" with fullAd counts under "k_clicks_fullAd".
        String clicks = key + "_clicks_" + type;
        prefs.putInteger(clicks, prefs.getInteger(clicks, 0) + 1);
        // Flushed before the event is sent, so the count is saved even if reporting fails.
        prefs.flush();
        AdManager.getAdHandler().onEvent("adClick_" + type + "_" + placement + "_" + key);
    }

    /**
     * The first ad from the current turn on whose image is cached, or "" when none is; next moves
     * the turn past it.
     */
    private static String nextCached(String[] keys, AdType type, boolean next) {
        // Turns are static, so they are shared by every caller for the life of the process.
        Integer turn = turns.get(type);
        // An empty list skips the loop, so "" comes back and the modulo never divides by zero.
        for (int n = 0; n < keys.length; n++) {
            // The stored turn may equal keys.length, one past the last ad. With 3 keys and turn 3,
            // the search starts at 0.
            int i = ((turn == null ? 0 : turn) + n) % keys.length;
            if (AdImageLoader.isCached(keys[i], type)) {
                if (next) {
                    // Only a picked ad advances the turn; with next false, later calls return this
                    // ad again.
                    turns.put(type, i + 1);
                }
                return keys[i];
            }
        }
        return "";
    }
}
