/*
 * Shows a network banner in its own container and, when that banner fails to load, a house banner
 * whose image and store target come from the AdAdapter. On failure the ad listener sets adFailed
 * and calls loadHouseBanner, which posts to the UI thread, picks the next house ad and puts its
 * view into the parent layout. showBanner and hideBanner toggle both views together.
 * refreshHouseBanner reloads the house banner on a 20-second timer driven by frame time.
 */
package com.bellelio.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellelio.common.activity.GameActivity;
import com.bellelio.common.ui.MaskImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivinia.candy.frozen.R;

public final class BannerAdController {

    private GameActivity activity;
    private AdView adView;
    private RelativeLayout adContainer;
    /**
     * Starts true so that a showBanner before any load result already tries a house banner.
     */
    private boolean adFailed=true;
    private float refreshTimer=0;
    private Bitmap houseBitmap;
    private String houseBannerPath="";
    /**
     * Set once a house banner is added; it keeps onAdLoaded from making the network AdView visible
     * over it.
     */
    private boolean houseShown=false;
    private boolean debugLog=true;
    private MaskImageView adImageView;
    RelativeLayout parentLayout;
    private AdAdapter adapter;
    View houseBannerView;

    public BannerAdController(GameActivity activity
    		, RelativeLayout parentLayout
    		, AdAdapter adapter
    				  ) {
        this.activity = activity;

        this.parentLayout = parentLayout;
        this.adapter = adapter;
        if (adapter == null) {
            throw new IllegalStateException("BannerAdController AdAdapter is NULL.");
        }

        houseBannerView = LayoutInflater.from(activity).inflate(R.layout.cooyo_banner1, null);
        adImageView = (MaskImageView) houseBannerView.findViewById(R.id.cooyo_adImageView);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	log("clickAd:"+houseBannerPath);
							        	
            	// The path is passed to openMarket as a package name, so house ad data holds a
            	// package name. The click is reported to the adapter before the store opens.
            	if(houseBannerPath!=null&&houseBannerPath.length()>0)
				{
					BannerAdController.this.adapter.onBannerAdEvent(houseBannerPath,"NoAdPos");
					
					BannerAdController.this.activity.openMarket(houseBannerPath);
					
				}
            
            }});

        adView = new AdView(this.activity);
        adView.setAdUnitId(GameActivity.bannerAdUnitId);
        adView.setAdSize(AdSize.BANNER);
        adContainer = new RelativeLayout(this.activity);
        adContainer.addView(adView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        
        // Buyers never send a request, so adFailed stays true and the network AdView stays idle.
        if (!this.activity.isBuyer()) {
	        AdRequest adRequest = new AdRequest.Builder()
	        		.addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
	        		.build();
	        adView.loadAd(adRequest);
        } 

        // Layout params come from the adapter and are also used for the house banner, so both
        // occupy the same spot.
        this.parentLayout.addView(adContainer, getLayoutParams());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	adFailed=true;
            	log("onAdFailedToLoad" + errorCode);
                loadHouseBanner();
            }
            @Override
            public void onAdLoaded() {
            	adFailed=false;log("onAdLoaded");
            	BannerAdController.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	// The AdView is shown only while no house banner is present.
                    	if(!houseShown)
                    		adView.setVisibility(View.VISIBLE);
                    }
                });
                
            }
        });
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return adapter.getBannerLayoutParams();
    }
    
      
    public void loadHouseBanner()
	{
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		log("start loadHouseBanner");
		// Removed first so the later addView does not fail on a view that already has a parent; if
		// the new bitmap fails to decode, the view stays out of the layout.
		parentLayout.removeView(houseBannerView);
		
		// The house view copies the container's visibility, so a reload while the banner is hidden
		// keeps it hidden.
		houseBannerView.setVisibility(adContainer.getVisibility());
		
		if (!activity.isBuyer()&&activity.isNetworkAvailable())
		{
			
			String[] houseAds=adapter.getBannerAdList();
			if(houseAds!=null&&houseAds.length!=0)
			{
				// getBannerAdData(true) picks the path, and getBannerImagePath maps it to the
				// image file that is decoded.
				houseBannerPath = adapter.getBannerAdData(true);
				Bitmap bmp = BitmapFactory.decodeFile(adapter.getBannerImagePath(houseBannerPath));
				if(bmp==null)
				{
					log("loadHouseBanner~"+houseBannerPath+" fail bitmap is null");
				}
				else
				{
					adImageView.setImageBitmap(bmp);
					
					// The old bitmap is recycled only after the ImageView already shows the new
					// one, so the view never draws a recycled bitmap.
					if(houseBitmap!=null&&!houseBitmap.isRecycled())
					{
						houseBitmap.recycle();
						houseBitmap=null;
					}
					
					houseBitmap=bmp;
					
					parentLayout.addView(houseBannerView, getLayoutParams());
					houseShown=true;
					log("loadHouseBanner~"+houseBannerPath+" okay");
				}
			}
			
		}
            }});
	}
    public void showBanner() {
    	final BannerAdController banner =this;
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        	if (adContainer != null && adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
                houseBannerView.setVisibility(View.VISIBLE);
                
                // A house banner is loaded only when none has been shown yet and the network ad
                // has not loaded.
                if(!banner.houseShown&&banner.adFailed)
                	loadHouseBanner();
            }
            }});
    }

    public void hideBanner() {

    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        	if (adContainer != null && adContainer.getVisibility() != View.GONE) {
                adContainer.setVisibility(View.GONE);
                houseBannerView.setVisibility(View.GONE);
            }
            }});
    }

    public boolean isBannerVisible() {
        return (adContainer != null && adContainer.getVisibility() == View.VISIBLE)||(houseBannerView != null && houseBannerView.getVisibility() == View.VISIBLE);
    }

    public void resumeAd() {
        adView.resume();
    }

    public void pauseAd() {
        adView.pause();
    }

    public void destroyAd() {
        adView.destroy();
    }
    
    public void refreshHouseBanner(float dt) {
    	refreshTimer+=dt;
    	// Example: at 60 frames per second, with dt about 0.0167, the timer passes 20 after about
    	// 1200 calls. It then resets to 0, dropping the overshoot, whether or not a reload
    	// follows.
    	if(refreshTimer<20)return;
    	refreshTimer=0;
    	
    	if(!activity.isNetworkAvailable())
    	{
    		log("refreshhouseBannerAd Fail network is not available");
    	}
    	else if(activity.isBuyer())
    	{
    		log("refreshhouseBannerAd Fail is buyer");
    	}
    	else if(!adFailed)
    	{
    		log("refreshhouseBannerAd Fail AdView admob not fail");
    	}
    	else if(houseBannerView==null||houseBannerView.getVisibility() != View.VISIBLE)
    	{
    		log("refreshhouseBannerAd Fail AdView is not visible");
    	}
    	else {loadHouseBanner();}
    	
    }

    private void log(String message) {
        if (debugLog) {
            System.out.println("bannerAd:" + message);
        }
    }

    
}
