package com.evvebex.common;

/**
 * One icon ad to show: its index in AdConfig.adKeys and how often it was shown.
 */
public final class AdItem {
    /**
     * This is an index into AdConfig.adKeys, not the key itself.
     */
    public int index;
    public int showTimes;

    public AdItem(int index, int showTimes) {
        this.index = index;
        this.showTimes = showTimes;
    }
}
