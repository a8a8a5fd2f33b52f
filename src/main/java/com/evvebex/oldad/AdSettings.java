/*
 * Static ad settings shared across the app: channel, app key and region strings, the full-ad
 * index, and a replaceable AdViewHandler.
 */
package com.evvebex.oldad;

import java.util.Map;

public final class AdSettings
{
  public static String channel = "";
  public static String appKey = "";
  public static String region = "";
  

  /**
   * AdImageLoader puts this index into full-ad file names, so changing it makes later lookups and
   * downloads use a different file.
   */
  public static int fullAdIndex = 1;
  /**
   * Default handler: it only logs show and hide calls, reports no ad as loaded, and returns null
   * for getInstalledApps.
   */
  public static AdViewHandler adViewHandler = new AdViewHandler(){
	  @Override
	  public void showNativeAd() {

	    System.out.println("Show showNativeAdView..");
	  }

	  @Override
	  public boolean isNativeAdLoaded() {
	    return false;
	  }

	  @Override
	  public void hideNativeAd() {

	    System.out.println("Hide hideNativeAdView..");
	  }

	  @Override
	  public void showBannerAd() {

	    System.out.println("Show showBannerAdView..");
	  }

	  @Override
	  public boolean isBannerAdLoaded() {
	    return false;
	  }

	  @Override
	  public void hideBannerAd() {

	    System.out.println("Hide hideBannerAdView..");
	  }

	  @Override
	  public boolean isFullAdLoaded() {
	    return false;
	  }

	  @Override
	  public Map<String, Boolean> getInstalledApps() {
	    return null;
	  }
	};
}
