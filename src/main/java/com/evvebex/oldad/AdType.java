package com.evvebex.oldad;

/**
 * The kinds of house ad image; each has its own cache file name (see AdImageLoader.getFileName).
 */
public enum AdType {
    /**
     * These names appear in preference keys such as "_clicks_fullAd".
     */
    bannerAd, nativeAd, fullAd, iconAd
}
