/*
 * Keeps one interstitial loaded. requestAd starts a load only when none is loaded and none is
 * pending, and the listener requests again after every close or failed load. adReady mirrors a
 * finished load, and on close the adapter is told on the game thread through Gdx.app.postRunnable.
 */
package com.bellelio.common.ads;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.bellelio.common.activity.GameActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdsController {
    private String logTag="AdsController";
	private GameActivity activity;
	private InterstitialAd interstitialAd;
	boolean adReady=false;
	boolean loading=false;
	
	AdAdapter adapter;
	
	public InterstitialAdsController( final GameActivity activity
									, AdAdapter adapter
									) {
		this.activity = activity;

		this.adapter = adapter;
		
		if (adapter == null) {
			throw new IllegalStateException("InterstitialAdsController AdAdapter is NULL.");
		}
		
		this.interstitialAd = new InterstitialAd(activity);
		this.interstitialAd.setAdUnitId(GameActivity.interstitialAdUnitId);
		
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			 public void onAdClosed() {
				// The waiting listener completes on the game thread, as the rewarded video's do.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						InterstitialAdsController.this.adapter.onInterstitialClosed();
					}
				});
				// loading is cleared before requestAd; otherwise its guard would skip the new
				// request.
				InterstitialAdsController.this.loading=false;
				requestAd();
			     }
			@Override
			 public void onAdFailedToLoad(int error) {
				InterstitialAdsController.this.loading=false;
				// A failed load is retried at once, with no delay or attempt limit.
				requestAd();
			     }
			@Override
			 public void onAdLoaded() {
				InterstitialAdsController.this.adReady=true;
				InterstitialAdsController.this.loading=false;
			     }
			  } );
		
		requestAd();
	}

	public void show() {
		Log.e(logTag, "Loading AdMob");
		final InterstitialAdsController controller=this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(interstitialAd.isLoaded())
				{
					System.out.println("InterstitialAdsController~showAd");
					interstitialAd.show();
					controller.loading=false;
				}
				else {
					// When nothing is loaded, show only starts a load; the caller gets no ad and
					// no close callback.
					requestAd();
				}
			}
		});
	}
	
	public boolean isReady()
	{return adReady;}
	public void requestAd()
	{

		// request only when nothing is loaded and no request is pending
		if(!interstitialAd.isLoaded() && !loading)
		{
			System.out.println("InterstitialAdsController~requestNewInterstitial");
			loading=true;
			// adReady is cleared while a load is pending, so isReady reports false until
			// onAdLoaded.
			this.adReady=false;
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
					.build();

			interstitialAd.loadAd(adRequest);
		}
	}

}
