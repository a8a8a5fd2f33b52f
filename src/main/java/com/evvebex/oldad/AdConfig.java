package com.evvebex.oldad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import per.sunmes.lesrb.core.AssetCache;

/**
 * The house-ad list: the ad keys (store package names) with their click suffix, which of them are
 * offered as banner and as native ad, and the cache of their images.
 */
public final class AdConfig {
    /** The house-ad list, as the ad server would send it; see the README for its columns. */
    private static final String LIST_FILE = "adimages/adlist.txt";

    public static String[] adKeys = new String[0];
    public static String[] bannerAdList = new String[0];
    public static String[] nativeAdList = new String[0];

    private static final Map<String, String> suffixes = new HashMap<String, String>();
    private static boolean loaded;

    private AdConfig() {
    }

    public static Preferences getPreferences() {
        return Gdx.app.getPreferences("houseads");
    }

    /** Reads the ad list; lines are key, click suffix, banner (1/0), native (1/0), tab-separated. */
    public static void loadConfig() {
        FileHandle file = AssetCache.getFile(LIST_FILE);
        // A missing list leaves the earlier arrays, suffixes and loaded flag untouched.
        if (file == null || !file.exists()) {
            return;
        }
        Array<String> keys = new Array<String>(String.class);
        Array<String> banners = new Array<String>(String.class);
        Array<String> natives = new Array<String>(String.class);
        // Suffixes are reset only once the file is found.
        suffixes.clear();
        for (String line : file.readString("UTF-8").split("\n")) {
            // Trim also drops a trailing carriage return; a blank line gives one empty column and
            // is skipped.
            String[] cols = line.trim().split("\t");
            if (cols[0].isEmpty() || cols[0].startsWith("#")) {
                continue;
            }
            keys.add(cols[0]);
            // A repeated key is listed again in every array, and its suffix is replaced by the
            // later line's.
            suffixes.put(cols[0], cols.length > 1 ? cols[1] : "");
            // Only an exact "1" counts; any other value leaves the key out.
            if (cols.length > 2 && cols[2].equals("1")) banners.add(cols[0]);
            if (cols.length > 3 && cols[3].equals("1")) natives.add(cols[0]);
        }
        adKeys = keys.toArray();
        bannerAdList = banners.toArray();
        nativeAdList = natives.toArray();
        // A file with only comments or blank lines empties all three lists and leaves loaded
        // false.
        loaded = adKeys.length > 0;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** The suffix a click on the ad is recorded with; "" for an unknown key. */
    public static String getAdSuffix(String key) {
        String suffix = suffixes.get(key);
        return suffix == null ? "" : suffix;
    }

    /**
     * Seeds the image cache from the bundled copies; what is not bundled is asked of the ad server.
     */
    public static void preloadInterstitial() {
        for (int i = 0; i < adKeys.length; i++) {
            for (AdType type : AdType.values()) {
                // Joins the ad key and the type name, e.g. key k with fullAd gives k_fullAd.
                String configKey = adKeys[i] + "_" + type;
                // The index i passes each key's position in the list to the loader.
                AdImageLoader.copyFromAssets(adKeys[i], configKey, i, type);
                // A download is requested only when the bundled copy did not fill the cache for
                // that type.
                if (!AdImageLoader.isCached(adKeys[i], type)) {
                    AdImageLoader.downloadAd(adKeys[i], configKey, i, type);
                }
            }
        }
    }

    /** True once a full-screen ad image is cached. */
    public static boolean isInterstitialEnabled() {
        // Only full-screen images count; cached images of other types alone leave this false.
        for (String key : adKeys) {
            if (AdImageLoader.isCached(key, AdType.fullAd)) {
                return true;
            }
        }
        return false;
    }
}
