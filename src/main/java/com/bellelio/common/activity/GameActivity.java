/*
 * Base activity for a libGDX game that also hosts ads and in-app billing. onCreate first calls the
 * subclass's initGame, then reads the rated and buyer flags from shared preferences. It then
 * places the game view in a RelativeLayout and builds the four ad controllers over it. Billing
 * setup runs asynchronously: on success it registers for purchase-update broadcasts and queries
 * the inventory, and each owned product in skuList is consumed. The other public methods let game
 * code drive the ad controllers, with view work posted to the UI thread.
 */
package com.bellelio.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bellelio.common.ads.AdAdapter;
import com.bellelio.common.ads.BannerAdController;
import com.bellelio.common.ads.InterstitialAdsController;
import com.bellelio.common.ads.NativeAdController;
import com.bellelio.common.ads.RewardedVideoAdController;
import com.bellelio.common.inapp.IabBroadcastReceiver;
import com.bellelio.common.inapp.IabHelper;
import com.bellelio.common.inapp.IabHelper.ConsumeFinishedListener;
import com.bellelio.common.inapp.IabHelper.QueryInventoryFinishedListener;
import com.bellelio.common.inapp.IabResult;
import com.bellelio.common.inapp.Inventory;
import com.bellelio.common.inapp.Purchase;
import com.umeng.analytics.MobclickAgent;
import android.content.IntentFilter;

public abstract class GameActivity extends AndroidApplication
{
	/**
	 * Read when the ad controllers and the billing helper are built in onCreate, so they must be
	 * set before then, for example inside initGame. The interstitial and banner controllers read
	 * their id only in their constructors.
	 */
	public static String interstitialAdUnitId = "";
	public static String rewardedAdUnitId = "";
	public static String nativeAdUnitId = "";
	public static String bannerAdUnitId = "";
	public static String billingPublicKey = "";

	/**
	 * Called in onCreate before preferences are read and before the game view is created, so the
	 * subclass sets gameListener, config, adAdapter, prefsName and skuList here. A null adAdapter
	 * makes the banner and interstitial controllers throw IllegalStateException.
	 */
	public abstract void initGame();
	
	public static boolean isBillingEnabled() {return true;}
	
	/**
	 * Cached copies of the "isBuyer" and "isRate" preference keys, loaded once in onCreate; only
	 * isRated is written back, by rateApp.
	 */
	private boolean isBuyer = false,isRated=false;
	/**
	 * Product ids checked after each inventory query; the listener iterates over it directly, so
	 * it must be non-null by the time a query finishes.
	 */
	protected String[] skuList=null;
	/**
	 * Takes the elapsed seconds, which the banner controller accumulates to try a house banner
	 * reload every 20 seconds.
	 */
	public void updateBannerTimer(float deltaTime){
		bannerController.refreshHouseBanner(deltaTime);
	}
	/*-------------------------------------google bill--------------------------------------*/
	static String logTag = "CooYoGameActivity";
	/**
	 * Set to null in onDestroy; each billing callback checks for null first, so results arriving
	 * after teardown are dropped.
	 */
	public IabHelper iabHelper;
	IabBroadcastReceiver broadcastReceiver;

	// Listener that's called when we finish querying the items we own
	QueryInventoryFinishedListener inventoryListener = new QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(logTag, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {logError("Failed to query inventory: " + result);return;}

			// Consume every owned product from the SKU list
			for (int i = 0; i<skuList.length; i++){
				Purchase purchase = inventory.getPurchase(skuList[i]);

				// A product is consumed only when the inventory lists a purchase for it. A failure
				// to start consumption is ignored, so the remaining ids are still processed.
				if (purchase != null && verifyPurchase(purchase)) {
					try {
						iabHelper.consumeAsync(purchase, consumeListener);
					} catch (Exception e) {
					}
				}
			}

			Log.d(logTag, "Initial inventory query finished; enabling main UI.");
		}};

	/**
	 * Only logs the outcome; nothing is granted to the player here, and a failed consumption is
	 * not retried.
	 */
	public ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase,IabResult result) {
			Log.d(logTag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			// if we were disposed of in the meantime, quit.
			if (iabHelper == null) return;

			if (result.isSuccess()) {Log.d(logTag, "Consumption successful. Provisioning.");
			} else {Log.d(logTag, "Error while consuming: " + result);}
			Log.d(logTag, "End consumption flow.");
		}};

	static void logError(String msg) {Log.e(logTag,"**** Penguin Run: " + msg);	}

	// Purchases are accepted without verification
	static boolean verifyPurchase(Purchase purchase) {	return true;}
	/*-------------------------------------------------------------------------------*/


	private SharedPreferences prefs;	
	protected int orientation=1;
	/**
	 * Opened by openStoreUrl as a view intent aimed at the store app.
	 */
	protected String storeUrl="";
	protected AdAdapter adAdapter=null;
	private InterstitialAdsController interstitialController;
	private RewardedVideoAdController promoWallController;

	private NativeAdController promoBannerController;
	private BannerAdController bannerController;

	protected AndroidApplicationConfiguration config;
	protected ApplicationListener gameListener;

	/**
	 * Read only after initGame returns, so a subclass can switch to another preferences file
	 * there.
	 */
	protected String prefsName="setting";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, which happens at setContentView
		// further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initGame();
		prefs=getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		isRated=prefs.getBoolean("isRate", false);
		isBuyer=prefs.getBoolean("isBuyer", false);

		

		RelativeLayout layout = new RelativeLayout(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// gameListener and config come from initGame. The game view is added first, so views added
		// later to the same RelativeLayout, including the banners, are drawn above it.
		View gameView = initializeForView(gameListener, config);
		layout.addView(gameView);

		
		// Built after the game view is in the layout; the banner and native controllers receive
		// the layout and place their own views in it.
		interstitialController = new InterstitialAdsController(this, adAdapter);
		promoWallController = new RewardedVideoAdController(this, adAdapter);
		promoBannerController = new NativeAdController(this, layout, adAdapter);
		bannerController = new BannerAdController(this, layout, adAdapter);
		
		

		setContentView(layout);
		promoBannerController.hide();
		bannerController.hideBanner();
		{
			 try{
				    String base64EncodedPublicKey = billingPublicKey;

					// Create the helper, passing it our context and the public key to verify signatures with
					Log.d(logTag, "Creating IAB helper.");
					// The key comes from billingPublicKey. Any exception while creating or
					// starting the helper is logged and the game runs without billing.
					iabHelper = new IabHelper(this, base64EncodedPublicKey);

					// enable debug logging
					iabHelper.enableDebugLogging(true);

					// Start setup; the listener is called once setup completes.
					Log.d(logTag, "Starting setup.");
					iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
						@Override
						public void onSetupFinished(IabResult result)
						{	Log.d(logTag, "Setup finished.");
							// On failure the method returns before the receiver is registered, so
							// no inventory query or consumption happens in this session.
							if (!result.isSuccess())
							{
								logError("Problem setting up in-app billing: " + result);
								return;}
				// Have we been disposed of in the meantime? If so, quit.
							if (iabHelper == null) return;

				// Dynamically register for broadcast messages about updated purchases.
							broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
								public void receivedBroadcast() {
						// Received a broadcast notification that the inventory of items has changed
							Log.d(logTag, "Received broadcast notification. Querying inventory.");
							try {iabHelper.queryInventoryAsync(inventoryListener);} 
							catch (Exception e){logError("Error querying inventory. Another async operation in progress.");}}
							});
							IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
							// Each purchases-updated broadcast starts another inventory query; if
							// another async operation is running, the query throws and the error
							// is only logged.
							GameActivity.this.registerReceiver(broadcastReceiver, broadcastFilter);
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
							Log.d(logTag, "Setup successful. Querying inventory.");
							// The first query runs right after setup, so products the account
							// still owns are consumed at startup.
							try {iabHelper.queryInventoryAsync(inventoryListener);} 
							catch (Exception e) {logError("Error querying inventory. Another async operation in progress.");}}});
					}catch (Exception e) {Log.e(logTag, "IabHelper Init error ", e);}
		}
	}	
	
	 
	 //------------------------------ad
	 
	public void refreshAds()
	{
		// The checks run on the UI thread, so callers on the game thread can use this method.
		// Buyers skip interstitial and native ad requests, but the rewarded video is loaded for
		// everyone.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!interstitialController.isReady() && !isBuyer)
					interstitialController.requestAd();
				
				if (!promoWallController.isLoaded())
					promoWallController.loadAd();

				if (!promoBannerController.isAdLoaded() && !isBuyer)
					promoBannerController.loadAd();	
			}});
	}

	/**
	 * Mirrors the controller's adReady flag, which is set when a load finishes and cleared when a
	 * new request starts.
	 */
	public boolean isInterstitialReady() {
		return interstitialController.isReady();
	}
	public void showInterstitial() {
		interstitialController.show();
	}

	public boolean isPromoWallReady() {
		return promoWallController.isLoaded();
	}
	public void showPromoWall() {
		promoWallController.show();
	}
	/**
	 * The flag is saved with commit, a synchronous write, before the store page opens, so it is
	 * kept even if no store app can handle the intent.
	 */
	public void rateApp()
	{
		SharedPreferences.Editor ed=prefs.edit();
		isRated=true;
		ed.putBoolean("isRate", true);
		ed.commit();
		openMarket(getPackageName());
	}

	public boolean isBuyer()
	{
		return isBuyer;
	}

	public boolean isRated()
	{
		return isRated;
	}

	/**
	 * Any exception yields false, as do a null manager or no active network.
	 */
	public boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			//Network is present and available
			return (cm != null) && (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable();
		}
		catch(Exception e){return false;}	
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// orientation 2 requests landscape, anything else portrait
		if(orientation==2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * The intent targets the store app by package; if that app is missing, startActivity throws
	 * and the exception is caught and printed.
	 */
	public void openMarket(final String packageName)
	{
		runOnUiThread(new Runnable()
		{@Override
			public void run()
			{try{
				Uri uri = Uri.parse("market://details?id=" +packageName); 
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri); 
				goToMarket.setPackage("com.android.vending");
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket); 
				}
			catch(Exception e)
			{
				e.printStackTrace();
				}
			};
			});
	}
	public void openStoreUrl()
	{
		runOnUiThread(new Runnable()
		{@Override
			public void run()
			{try{
				// Unlike openMarket, the whole URI comes from storeUrl, so the subclass must set
				// it to something the store app can open.
				Uri uri = Uri.parse(storeUrl); 
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri); 
				goToMarket.setPackage("com.android.vending");
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket); 
				}
			catch(Exception e)
			{
				e.printStackTrace();
				}
			};
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    
		if(iabHelper!=null)
		{
			// The billing helper sees each result first. Only results it does not handle, or all
			// results when billing was never set up, reach the default handling.
			if (iabHelper.handleActivityResult(requestCode, resultCode, data)) 
			{ 	Log.d(logTag, "onActivityResult handled by IABUtil.");}
			else {super.onActivityResult(requestCode, resultCode, data);}
		}
		else {super.onActivityResult(requestCode, resultCode, data);}
	}

	@Override
	public void startActivityForResult(Intent intent,
                                               int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // failures to start the activity are ignored
        }
    }

	@Override
	protected void onPause()
	{
		// super runs first; a failure in the analytics or ad pause calls is swallowed so the
		// lifecycle continues.
		super.onPause();
		try
		{
			MobclickAgent.onPause(this);
			bannerController.pauseAd();
	        promoWallController.pause();
		}
		catch (Exception e) {}
	}
	@Override
	synchronized protected void onResume()
	{
		super.onResume();
		try
		{
			MobclickAgent.onResume(this);
            bannerController.resumeAd();
            promoWallController.resume();
	    }
		catch (Exception e) {}
	}

	@Override
	protected void onDestroy()
	{	super.onDestroy();

	      // The helper is disposed and nulled before the ads are destroyed; the null lets late
	      // billing callbacks return early.
	      if (iabHelper!= null) {
	         try {iabHelper.dispose();} catch (Exception e) {e.printStackTrace();}}
	        iabHelper = null;

		try
		{
            bannerController.destroyAd();
            promoWallController.destroy();
		}
		catch (Exception e) {}
		// Ends the whole process after cleanup, so the next launch starts with fresh static fields
		// such as the ad unit ids.
		System.exit(0);
	}


	public void hidePromoBanner()
	{
		promoBannerController.hide();
	}

	public void showPromoBanner()
	{
		promoBannerController.show();
	}

	public void showBanner()
	{
		bannerController.showBanner();
	}

	public void hideBanner()
	{
		bannerController.hideBanner();
	}

	public boolean isBannerVisible()
	{
		return bannerController.isBannerVisible();
	}

	public boolean isPromoBannerReady()
	{
		return promoBannerController.isVisible();
	}
}
