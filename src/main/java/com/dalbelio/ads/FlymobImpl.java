/*
 * Connects FlyMob interstitial and rewarded-video ads to the AdBase contract. The constructor
 * reads two numeric zone ids from the resource map, sets up both ad types with listeners, and
 * schedules the first interstitial load one second later. The SDK listeners keep per-type counters
 * under mLock. hasInterstitial and hasVideo read those counters, fall back to the isLoaded flag
 * cached by the previous call, and then post a UI-thread task that refreshes that flag.
 * fetchInterstitial funnels every delayed reload through the main looper, with at most one reload
 * pending at a time.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.flymob.sdk.common.FlyMob;
import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.interstitial.FlyMobInterstitial;
import com.flymob.sdk.common.ads.interstitial.IFlyMobInterstitialListener;
import com.flymob.sdk.common.ads.video.FlyMobRewardedVideo;
import com.flymob.sdk.common.ads.video.IFlyMobRewardedVideoListener;
import com.dalbelio.iad.IAdsManager;

import java.util.Map;

/**
 * Adapter for FlyMob interstitials and rewarded video. Readiness comes from counters that rise on
 * load and fall on show, expiry or completion, with the SDK's own isLoaded flag as a fallback.
 */
public class FlymobImpl extends AdBase {
	
	private static final String TAG = "FlumobImpl";
	// Guards the load counters and the cached isLoaded flags, which are reassigned.
	private final Object mLock = new Object();
	/**
	 * True while no delayed interstitial load is pending. fetchInterstitial clears it when posting
	 * and the posted task sets it back, so calls made within the delay collapse into one load.
	 */
	Boolean mIisEndCall = true;
	Boolean mRWisEndCall = true;
	/**
	 * Zone ids parsed from the resource strings in the constructor; Integer.parseInt throws
	 * NumberFormatException on non-numeric text.
	 */
	int flymob_zone_i = 0;
	int flymob_zone_rw = 0;
	
	Boolean isLoaded_Rw = false;
	Integer isLoadedC_Rw = 0;
	private IFlyMobRewardedVideoListener mIFlyMobRewardedVideoListener = new IFlyMobRewardedVideoListener() {
		@Override
		public void loaded() {
			log("RW loaded");
			
			synchronized(mLock)
			{
				// A negative count, left by more shows or expiries than loads, is reset to 1
				// instead of incremented, so one fresh load always counts as ready: -2 becomes 1,
				// 0 becomes 1, 2 becomes 3.
				isLoadedC_Rw = isLoadedC_Rw < 0 ? 1 : isLoadedC_Rw +1;	
			}
		}

		@Override
		public void shown() {
			log("RW shown");
		}

		@Override
		public void closed() {
			log("RW closed");
		}

		@Override
		public void started() {
			log("RW started");
		}

		@Override
		public void completed() {
			log("RW completed");
			
			synchronized(mLock)
			{
				// A video is consumed on completion, not on show, so a video closed before
				// completing leaves the count unchanged.
				isLoadedC_Rw -= 1;
			}
			
			
			// The reward notification always carries amount 0 for this network.
			m_listener.notify(3, makeJSON("flymob","video",0) );
		}
	};
	
	Boolean isLoaded_I = false;
	Integer isLoadedC_I = 0;
	private IFlyMobInterstitialListener mIFlyMobInterstitialListener = new IFlyMobInterstitialListener() {
		@Override
		public void loaded(FlyMobInterstitial interstitial) {
			log("I loaded");
			synchronized(mLock)
			{
				isLoadedC_I = isLoadedC_I < 0 ? 1 : isLoadedC_I +1;	
			}
		}

		@Override
		public void failed(FlyMobInterstitial interstitial, FailResponse failResponse) {
			log("I failed " + failResponse.getResponseString() );
			// A failed load retries after 5 seconds, while close and expiry retry after 1 second.
			fetchInterstitial(5000);
		}

		@Override
		public void shown(FlyMobInterstitial interstitial) {
			log("I shown");
			synchronized(mLock)
			{
				isLoadedC_I -= 1;
			}
		}

		@Override
		public void clicked(FlyMobInterstitial interstitial) {
			log("I clicked");
		}

		@Override
		public void closed(FlyMobInterstitial interstitial) {
			log("I closed");
			fetchInterstitial(1000);
		}

		@Override
		public void expired(FlyMobInterstitial interstitial) {
			log("I expired");
			synchronized(mLock)
			{
				isLoadedC_I -= 1;
			}
			fetchInterstitial(1000);
		}
	};
	
	public FlymobImpl(Activity context, IAdsManager listener, Map<String,String> resources){
		
		super(context,listener,TAG);
		
		String flymob_zone_id_i  =  resources.get("flymob_id_i");
		String flymob_zone_id_rw =  resources.get("flymob_id_rw");
		// Both ids are required. A missing or invalid one throws Error, which a catch of Exception
		// does not catch.
		if (!valid(flymob_zone_id_i) || !valid(flymob_zone_id_rw) ){
			throw new Error("flumob fail , empty Keys");
		}
		
		flymob_zone_i = Integer.parseInt(flymob_zone_id_i);
		flymob_zone_rw = Integer.parseInt(flymob_zone_id_rw);
		
		FlyMob.setDebugMode(DEBUG);
		// create ad
		mFlyMobInterstitial = new FlyMobInterstitial(context, flymob_zone_i);
		// add listener
		mFlyMobInterstitial.addListener(mIFlyMobInterstitialListener);
		// Rewarded video is set up through static calls, so its zone and listener apply
		// process-wide rather than per instance.
		FlyMobRewardedVideo.initialize(context, flymob_zone_rw);
		FlyMobRewardedVideo.setListener(mIFlyMobRewardedVideoListener);
		// fetch Interstitial
		fetchInterstitial(1000);
	}
	
	@Override
	public boolean hasVideo(){
		
		boolean ret  = false;
		
		
		synchronized(mLock)
		{
			
			// A positive load count is taken as ready without asking the SDK.
			if(isLoadedC_Rw > 0){
				ret = true;
			} 
		}
		
		if(!ret)
		{
			synchronized(mLock)
			{
				// The fallback is the flag cached by the previous call's UI task, so the first
				// call returns false unless a load has already been counted.
				ret = isLoaded_Rw;
			}
		}
		
		// refresh the cached state on the UI thread for the next call
		m_context.runOnUiThread(new Runnable() { 
			@Override 
			public void run() {
				synchronized(mLock)
				{
					isLoaded_Rw = FlyMobRewardedVideo.isLoaded();
					log( "FlyMobRewardedVideo.isLoaded in UI = " + isLoaded_Rw );
				}
			} } );
		
		log("hasVideo hasVideo = " + ret );
		return ret;
	}
	
	
	@Override
	public void showVideo(){
		log("showVideo");
		// The manager is notified with code 4 before the SDK show call.
		m_listener.notify(4, "flymob");
		FlyMobRewardedVideo.show();
	}
	
	FlyMobInterstitial mFlyMobInterstitial;
	
	/**
	 * Delay 0 loads at once and skips the pending flag; any other delay posts to the main looper.
	 * The method locks this object, which is a different monitor from mLock.
	 */
	private synchronized void fetchInterstitial(long delay) {
		log("fetchInterstitial " + delay);
		if (0 == delay)
			mFlyMobInterstitial.load();
		else {
			synchronized (mIisEndCall) {
				if (mIisEndCall) {

					mIisEndCall = false;

					new Handler(Looper.getMainLooper())
					.postDelayed( new Runnable() {
						@Override public void run() {
							log("mFlyMobInterstitial load ");
							// Guards against onDestroy having cleared the field while a load was
							// still posted.
							if (mFlyMobInterstitial != null)
								mFlyMobInterstitial.load();
							mIisEndCall = true;
						}
					}, delay);
				}
			}
		}
	}
	@Override
	public boolean hasInterstitial(){
		boolean ret = false;
		
		synchronized(mLock)
		{
			
			if(isLoadedC_I > 0){
				ret = true;
			} 
		}
		
		if(!ret)
		{
			synchronized(mLock)
			{
				ret = isLoaded_I;
			}
		}
		
		// refresh the cached state on the UI thread and reload if nothing is ready
		m_context.runOnUiThread(new Runnable() { 
			@Override 
			public void run() {
				synchronized(mLock)
				{
					isLoaded_I = mFlyMobInterstitial.isLoaded();
					log( "mFlyMobInterstitial.isLoaded in UI = " + isLoaded_I);
					// When the SDK reports nothing loaded, a reload is scheduled in 5 seconds;
					// repeated polls add no extra loads while one is pending.
					if (!isLoaded_I){ fetchInterstitial(5000);}
				}
			} } );
		
		log("hasInterstitial = " + ret);
		return ret;
	}
	
	
	@Override
	public void showInterstitial() {
		log("showInterstitial");
		m_listener.notify(4, "flymob");
		// The counter is lowered by the shown callback, not here.
		mFlyMobInterstitial.show();
	}

	@Override
	public void onDestroy(){
			super.onDestroy();
			// The null check makes a second onDestroy call a no-op for the interstitial.
			if (mFlyMobInterstitial != null) {
				mFlyMobInterstitial.onDestroy();
				mFlyMobInterstitial = null;
			}
			// The process-wide video listener would keep this adapter and its activity alive.
			FlyMobRewardedVideo.setListener(null);
	}
	
}
