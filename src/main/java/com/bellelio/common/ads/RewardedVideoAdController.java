/*
 * Wraps the Mobile Ads rewarded video instance. The constructor registers itself as listener and
 * starts the first load, and show plays a ready video behind a loading dialog or starts a load
 * instead. Listener callbacks update the loading and loaded flags and report the result to the
 * adapter on the libGDX game thread: true from onRewarded, false on close when no reward came.
 * Each close hides the dialog and preloads the next video. destroy, resume and pause pass the
 * activity lifecycle on to the ad instance.
 */
package com.bellelio.common.ads;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.bellelio.common.activity.GameActivity;
import com.bellelio.common.ui.LoadingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class RewardedVideoAdController implements RewardedVideoAdListener{
	
	private boolean loaded = false;
	private boolean loading = false;
	/**
	 * Set by onRewarded and cleared on close, so it covers exactly one viewing.
	 */
	private boolean rewarded = false;

	private RewardedVideoAd rewardedVideoAd;

	AdAdapter adapter;
	private GameActivity activity;

	LoadingDialog loadingDialog;
	/**
	 * Creates a new RewardedVideoAdController.
	 *
	 */
	public RewardedVideoAdController (GameActivity activity,AdAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		if(adapter == null)
			throw new IllegalStateException("RewardedVideoAdController AdAdapter is NULL.");
		
		loadingDialog = new LoadingDialog(activity, "loading...");
		
		// The ad instance comes from MobileAds for this activity, and this controller becomes its
		// only listener.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
		rewardedVideoAd.setRewardedVideoAdListener(this);
		
		loadAd();
	}
	public final boolean isLoaded(){
		return loaded;
	}
	public final void show(){
		final RewardedVideoAdController controller = this;
		this.activity.runOnUiThread(new Runnable(){
			public void run(){
				// Readiness is read from the ad instance, not from the loaded flag.
				if(controller.rewardedVideoAd.isLoaded()){
					controller.loadingDialog.showLoading();
					controller.rewardedVideoAd.show();
					loading = false;
				}else{
					controller.loadAd();
					Log.d("RewardedVideoAd", "No rewarded videoAd now.");
				}
			}
		});
	}
	public final void loadAd(){
		// Does nothing while the instance already holds a video or a request is pending. For
		// example, show on an empty instance followed by a second show sends one request.
		if (rewardedVideoAd.isLoaded() || loading) 
			return;
		System.out.println("Gads:loadRewardedVideoAd a new");
		loading = true;
		loaded = false;
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("8C58854008300083BE05570792893D43").build();	
		rewardedVideoAd.loadAd(GameActivity.rewardedAdUnitId, adRequest);
	}
	public final void destroy(){
		rewardedVideoAd.destroy(activity);
	}
	public final void resume(){
		rewardedVideoAd.resume(activity);
	}
	public final void pause(){
		rewardedVideoAd.pause(activity);
	}
	@Override
	public final void onRewardedVideoAdLoaded() {
		loading = false;
		loaded = true;
		System.out.println("onRewardedVideoAdLoaded");
	}
	@Override
	public final void onRewardedVideoAdOpened() {
	}
	@Override
	public final void onRewardedVideoStarted() {
	}
	@Override
	public final void onRewardedVideoAdClosed() {
	    final RewardedVideoAdController controller = this;
	    // Closing reports false unless onRewarded has already reported true for this view.
	    if (!rewarded) Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				controller.adapter.onPromoWallResult(false);
			}
		});
	    // Cleared so the next viewing starts unrewarded.
	    rewarded = false;
	    // Hide the loading dialog and preload the next video ad.
	    controller.activity.runOnUiThread(new Runnable(){
			public void run(){
				controller.loadingDialog.hideLoading();
				controller.loadAd();
			}
	    });
	}
	@Override
	public final void onRewarded(RewardItem reward) {
	    final RewardedVideoAdController controller = this;
	    rewarded = true;
	    // Reward the user on the game thread.
	    Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				controller.adapter.onPromoWallResult(true);
			}
		});
	}
	@Override
	public final void onRewardedVideoAdLeftApplication() {
	}
	@Override
	public final void onRewardedVideoAdFailedToLoad(int errorCode) {
		// loaded is already false from loadAd; clearing loading lets the next show or loadAd send
		// a new request.
		loading = false;
		System.out.println("onRewardedVideoAdFailedToLoad");
	}
	
}
