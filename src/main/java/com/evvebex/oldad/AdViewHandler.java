package com.evvebex.oldad;

import java.util.Map;

/**
 * Bridge for showing and hiding banner, native and full-screen ads, and for querying whether each
 * is loaded.
 */
public abstract interface AdViewHandler
{
  public abstract void showNativeAd();
  
  public abstract boolean isNativeAdLoaded();
  
  public abstract void hideNativeAd();
  
  public abstract void showBannerAd();
  
  public abstract boolean isBannerAdLoaded();
  
  public abstract void hideBannerAd();
  
  public abstract boolean isFullAdLoaded();
  
  /**
   * The installed apps that are not system apps, keyed by package name; the default implementation
   * returns null.
   */
  public abstract Map<String, Boolean> getInstalledApps();
}
