/*
 * Manages one native ad slot inside a container layout. loadAd asks the Mobile Ads AdLoader for
 * either an app-install ad or a content ad, and whichever arrives is populated into a freshly
 * inflated view that replaces the contents of adLayout. The loading and loaded flags are shared by
 * loadAd, its callbacks, show and resetLoaded; they keep a second request from starting while one
 * is pending or a fetched ad is still unshown. When a request fails, populating an app-install ad
 * throws, or show finds nothing loaded, showHouseAd decodes a local image chosen by the AdAdapter
 * into the clickable MaskImageView and re-adds that view to the container.
 */
package com.bellelio.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelio.common.activity.GameActivity;
import com.bellelio.common.ui.MaskImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mivinia.candy.frozen.R;

import java.util.List;

public final class NativeAdController{
	/**
	 * Path of the house ad currently on screen; it changes only after showHouseAd decodes its
	 * image, and the click handler ignores it while it is null or empty.
	 */
	private String houseAdPath = "";
	/**
	 * loading is true from loadAd until a loaded or failed callback; loaded stays true from a
	 * successful callback until show or resetLoaded consumes it.
	 */
	private boolean loading = false;
	private boolean loaded = false;
	
	private boolean logEnabled = true;
	
	/**
	 * House-ad view, inflated once without a parent. showHouseAd removes it from the container and
	 * adds it back, and the network-ad callbacks set it to GONE so the network ad takes over.
	 */
	View adView;
	private NativeAppInstallAdView appInstallAdView;
	private NativeContentAdView contentAdView;
	
  	private GameActivity activity;
	private AdAdapter adapter;
	private RelativeLayout adLayout;
	
	private MaskImageView imageView;
	
	RelativeLayout container;

	/**
	 * The decoded house image is kept here so the next successful showHouseAd can recycle it.
	 */
	private Bitmap houseBitmap;
	
	/**
	 * Creates a new NativeAdController.
	 *
	 */
	public NativeAdController (GameActivity activity,RelativeLayout container,AdAdapter adapter) {
		this.activity = activity;
		this.container = container;
		this.adapter = adapter;
		if(adapter == null)
			throw new IllegalStateException("NativeAdController AdAdapter is NULL.");
		
		// Inflated with a null parent, so nothing appears until showHouseAd attaches it to the
		// container.
		adView = LayoutInflater.from(this.activity).inflate(R.layout.cooyo_native1, null);
		imageView = (MaskImageView)adView.findViewById(R.id.cooyo_adImageView);
		
		final NativeAdController controller = this;
		imageView.setOnClickListener(new View.OnClickListener(){
			public final void onClick(View v)   {
				if(controller.houseAdPath!=null && controller.houseAdPath.length()>0){
					// The click is reported to the adapter with the "NoAdPos" placement before the
					// path is handed to openMarket.
					controller.adapter.onNativeAdEvent(houseAdPath, "NoAdPos");
					controller.activity.openMarket(houseAdPath);
				}
			}
		});
		
		// adLayout holds the network ad views and is attached right away. adView is attached only
		// by showHouseAd, so the two are stacked as separate children of the container.
		adLayout = new RelativeLayout(this.activity);
		container.addView(adLayout, createLayoutParams());
		
	}
	/**
	 * Called for every addView on the container, so each attached view gets its parameters from
	 * the adapter.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(){
		return adapter.getNativeLayoutParams();
	}
	public final boolean isAdLoaded(){
		return loaded;
	}
	/**
	 * show calls this to mark a displayed ad as consumed, which lets the next loadAd fetch again.
	 */
	public final void resetLoaded(){
		loaded = false;
	}
	/**
	 * The last ad of each kind is kept so the next loadAd can destroy it before requesting a new
	 * one.
	 */
	private NativeContentAd contentAd;
	private NativeAppInstallAd appInstallAd;
	public final void loadAd(){

		// A pending request or an unshown ad makes this a no-op. For example, two calls in a row
		// send one request, and a third after the callback still does nothing until show clears
		// loaded.
		if(loading || loaded)
			return;
		
		loaded = false;
		loading = true;
		
		if(contentAd!=null)
			contentAd.destroy();
		
		if(appInstallAd!=null)
			appInstallAd.destroy();
		
		AdLoader.Builder builder = new AdLoader.Builder(activity, GameActivity.nativeAdUnitId);
		
		final NativeAdController controller = this;
		
		// App-install ads arrive here. The house view is hidden through the UI thread, and the
		// flags are set before populating so the catch below can undo them.
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
		      @Override
		      public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
		    	  if(logEnabled)
		    		  System.out.println("nativeAd:" + "onAppInstallAdLoaded");
		    	  controller.activity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  controller.adView.setVisibility(View.GONE);
					  }
				  });
		        loaded = true;
		        loading = false;
		        controller.appInstallAd = appInstallAd;
		        
		        // The previous view detaches its media view and is destroyed, so each ad gets a
		        // freshly inflated layout.
		        if (appInstallAdView != null) {
			        appInstallAdView.setMediaView(null);
		            appInstallAdView.destroy();
		        }
		        appInstallAdView = (NativeAppInstallAdView) activity
		                .getLayoutInflater().inflate(R.layout.ad_app_install, null);
		        // An exception while populating, such as from an empty image list on an ad without
		        // video, clears both flags, shows a house ad and leaves adLayout's current content
		        // in place.
		        try{
		            populateAppInstallAdView(appInstallAd, appInstallAdView);
		        }catch(Exception e){
		        	controller.loading = false;
				    controller.loaded = false;
				    if(logEnabled)
			    		System.out.println("nativeAd:" + "populateAppInstallAdView Fail");
					controller.showHouseAd();
				    return;
		        }
		        // adLayout's old content is replaced only after populating has succeeded.
		        adLayout.removeAllViews();
		        adLayout.addView(appInstallAdView);
		      }        
		});
		// Content ads follow the same steps as app-install ads: hide the house view, set the
		// flags, replace the old view, populate, then swap it into adLayout.
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
		      @Override
		      public void onContentAdLoaded(NativeContentAd contentAd) {
		    	  if(logEnabled)
		    		  System.out.println("nativeAd:" + "onContentAdLoaded");
		    	  controller.activity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  controller.adView.setVisibility(View.GONE);
					  }
				  });
		        loaded = true;
		        loading = false;
		        controller.contentAd = contentAd;
		        
		        if (contentAdView != null) {
		        	contentAdView.setMediaView(null);
		        	contentAdView.destroy();
		        }
		        contentAdView = (NativeContentAdView) activity
		                .getLayoutInflater().inflate(R.layout.ad_content, null);
		        populateContentAdView(contentAd, contentAdView);
		        
		        adLayout.removeAllViews();
		        adLayout.addView(contentAdView);
		      }
		    });
		// Video assets in native ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
		    .setStartMuted(true)
		    .build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
		    .setVideoOptions(videoOptions)
		    .build();
		builder.withNativeAdOptions(adOptions);
		
		// On failure both flags are cleared, so a later loadAd can retry, and a house ad fills the
		// slot.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	controller.loading = false;
			    controller.loaded = false;
			    if(logEnabled)
		    		System.out.println("nativeAd:" + "onAdFailedToLoad" + errorCode);
				controller.showHouseAd();
		      }
		}).build();
		
		// The request registers one device as a test device.
		AdRequest request = new AdRequest.Builder().addTestDevice("771F4BC30CDFF471B673CC7315DCA148").build();
		adLoader.loadAd(request);
	}
	
	/**
	 * Binds each asset slot of the content layout to its view, fills in the text, the first image
	 * if there is one and the optional logo, and finally registers the view with setNativeAd.
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
	        NativeContentAdView adView) {
	    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
	    adView.setImageView(adView.findViewById(R.id.contentad_image));
	    adView.setBodyView(adView.findViewById(R.id.contentad_body));
	    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
	    adView.setLogoView(adView.findViewById(R.id.contentad_logo));
	    adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

	    ((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
	    ((TextView)adView.getBodyView()).setText(nativeContentAd.getBody());
	    ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
	    ((TextView)adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

	    List<NativeAd.Image> images = nativeContentAd.getImages();

	    // Only the first image is used; with an empty list the image view keeps whatever the
	    // layout gives it.
	    if (images.size() > 0) {
	        ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
	    }

	    // The logo is optional and hidden when missing.
	    NativeAd.Image logoImage = nativeContentAd.getLogo();

	    if (logoImage == null) {
	        // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift
	        // between ads.
	        adView.getLogoView().setVisibility(View.INVISIBLE);
	    } else {
	        ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
	        adView.getLogoView().setVisibility(View.VISIBLE);
	    }

	    // Assign native ad object to the native view.
	    adView.setNativeAd(nativeContentAd);
	}
	/**
	 * Fills the app-install layout. Text and icon are always set, then either video or a still
	 * image, then the optional price, store and rating. Exceptions thrown here are caught by the
	 * caller in loadAd.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
	        NativeAppInstallAdView adView) {
	    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
	    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
	    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
	    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
	    adView.setPriceView(adView.findViewById(R.id.appinstall_price));
	    adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
	    adView.setStoreView(adView.findViewById(R.id.appinstall_store));

	    ((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
	    ((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
	    ((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
	    ((ImageView)adView.getIconView()).setImageDrawable(
	        nativeAppInstallAd.getIcon().getDrawable());


	    // Only one of these two views stays visible: the MediaView when the ad has video,
	    // otherwise the still image.
	    MediaView mediaView = (MediaView)adView.findViewById(R.id.appinstall_media);
	    ImageView mainImageView = (ImageView)adView.findViewById(R.id.appinstall_image);

	    // The VideoController tells whether the ad has a video asset.
	    VideoController vc = nativeAppInstallAd.getVideoController();
	    
	    // Logs the video playback status.
	    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
	      @Override
	      public void onVideoStart() {
	    	if(logEnabled)
	    		System.out.println("nativeAd:" + "Video status: Video playback has started.");
	      }

	      @Override
	      public void onVideoEnd() {
	    	if(logEnabled)
	    		System.out.println("nativeAd:" + "Video status: Video playback has ended.");
	        super.onVideoEnd();
	      }
	    });

	    if (vc.hasVideoContent()) {
	      adView.setMediaView(mediaView);
	      mainImageView.setVisibility(View.GONE);
	    } else {
	      adView.setImageView(mainImageView);
	      mediaView.setVisibility(View.GONE);
	      List<NativeAd.Image> images = nativeAppInstallAd.getImages();
	      // With no video this reads the first image. An empty list throws
	      // IndexOutOfBoundsException, which loadAd's catch turns into a house ad.
	      mainImageView.setImageDrawable(images.get(0).getDrawable());
	    }

	    // Optional assets are hidden when missing.
	    if (nativeAppInstallAd.getPrice() == null) {
	      // INVISIBLE keeps the price, store and rating slots in place, so missing assets do not
	      // reflow the layout.
	      adView.getPriceView().setVisibility(View.INVISIBLE);
	    } else {
	      adView.getPriceView().setVisibility(View.VISIBLE);
	      ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
	    }

	    if (nativeAppInstallAd.getStore() == null) {
	      adView.getStoreView().setVisibility(View.INVISIBLE);
	    } else {
	      adView.getStoreView().setVisibility(View.VISIBLE);
	      ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
	    }

	    if (nativeAppInstallAd.getStarRating() == null) {
	      adView.getStarRatingView().setVisibility(View.INVISIBLE);
	    } else {
	    	((RatingBar)adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
	      adView.getStarRatingView().setVisibility(View.VISIBLE);
	    }

	    // Assign native ad object to the native view.
	    adView.setNativeAd(nativeAppInstallAd);
	}
	/**
	 * Showing consumes a loaded ad by clearing loaded, so the next loadAd call fetches a new one.
	 * If nothing is loaded, a house ad is shown instead.
	 */
	public final void show(){
		final NativeAdController controller = this;
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// When adLayout is already visible, the call does nothing. So two show calls in a
				// row consume a loaded ad only once.
				if (adLayout == null || adLayout.getVisibility() == View.VISIBLE) 
					return;
				
				adLayout.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
				if(controller.isAdLoaded() == false){
					showHouseAd();
				}else{
					controller.resetLoaded();
				}
			}
		});
	}
	/**
	 * Hides both the network ad layer and the house ad view. The check on adLayout makes repeated
	 * calls harmless.
	 */
	public final void hide(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if (adLayout == null || adLayout.getVisibility() == View.GONE) 
					return;
				
				adLayout.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Reports true if either layer is visible, even while the other is hidden.
	 */
	public final boolean isVisible(){
		return ((adLayout!=null && adLayout.getVisibility()==View.VISIBLE) || (adView != null && adView.getVisibility()==View.VISIBLE));
	}
	/**
	 * Replaces any house ad with a new one on the UI thread. The view is detached first and is
	 * only attached again after a bitmap decodes.
	 */
	public final void showHouseAd(){
		final NativeAdController controller = this;
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// Removing before adding keeps adView from being added twice. If adView is not
				// attached, this has no effect.
				container.removeView(adView);
				// Copying adLayout's visibility makes the house ad follow the current show or hide
				// state.
				adView.setVisibility(adLayout.getVisibility());
				// Buyers and offline devices get no house ad, and adView stays detached.
				if(activity.isBuyer() || activity.isNetworkAvailable() == false)
					return;
							
				String[] houseNativeitems = controller.adapter.getNativeAdList();
				if(houseNativeitems==null || houseNativeitems.length == 0)
					return;
				
				// The adapter picks the entry and maps it to an image file. If decoding fails, the
				// method returns and houseAdPath still holds the previous path.
				final String houseNativePath = controller.adapter.getNativeAdData(true);
				Bitmap tmpBitmap = BitmapFactory.decodeFile(controller.adapter.getNativeImagePath(houseNativePath));
				if(tmpBitmap==null){
					if(logEnabled)
						System.out.println("nativeAd:" + "loadHouseNative " + houseNativePath + " fail bitmap is null");
					return;
				}
				
				// The path is updated only together with a decoded image, so a click opens the ad
				// that is actually displayed.
				houseAdPath = houseNativePath;
				controller.imageView.setImageBitmap(tmpBitmap);
				
				// The old bitmap is recycled only after imageView shows the new one, so the view
				// never draws a recycled bitmap.
				if(houseBitmap!=null && houseBitmap.isRecycled()==false)
					houseBitmap.recycle();
				houseBitmap = tmpBitmap;
				
				container.addView(adView,createLayoutParams());
				
				if(logEnabled)
					System.out.println("nativeAd:" + "loadHouseNative " + houseAdPath + " okay");
			}
		});
	}
}
