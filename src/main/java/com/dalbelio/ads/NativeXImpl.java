/*
 * Serves NativeX ads for the single placement held in m_event. The constructor builds the session,
 * reward and ad-event listeners, reads the app id, sets SDK logging and calls onResume, which
 * creates the session and registers the reward listener. A successful session fetches an ad.
 * FETCHED marks the placement available, and DISMISSED marks it unavailable and fetches again.
 * showOffer clears the flag and shows the ready ad, and redeemed rewards are summed and credited
 * through addPoints.
 */
package com.dalbelio.ads;

import android.app.Activity;

import com.dalbelio.iad.IAdsManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Map;

public class NativeXImpl extends AdBase {
	
	private static final String TAG = "NativeXImpl";
	/**
	 * Set by the FETCHED event and cleared by DISMISSED and by showOffer; hasOffer also requires
	 * the SDK to be initialized.
	 */
	boolean m_eventIsAvailable = false;
	
	private final String m_event = "Store Open";
	/**
	 * Replaced by the resource app id unless tested_ID is set.
	 */
	private String m_app_id = "NATIVEX_APP_ID_PLACEHOLDER";
	
	/**
	 * sessionListener refers to onAdEventV2, which is assigned later in the constructor. This
	 * works because sessions are created only in onResume, which runs after all three listeners
	 * are assigned.
	 */
	final SessionListener sessionListener;
	final RewardListener rewardListener;
	final OnAdEventV2 onAdEventV2;
	
	public NativeXImpl (Activity context, IAdsManager listener,Map<String,String> resources){
		super(context,listener,TAG);
		
		sessionListener = new SessionListener()
		{

			@Override
			public void createSessionCompleted(boolean success, boolean offerWallEnabled, String message) {
				if (success)
				{
					log("createSessionCompleted: ok");
					MonetizationManager.fetchAd(m_context, m_event, onAdEventV2);
				} else {
					
					
					log("Oh no! Something isn't set up correctly - re-read the documentation or ask customer support for help"
							+ " https://selfservice.nativex.com/Help");
				}
			}
	     };
	     
	     
		rewardListener = new RewardListener()
	     {
			@Override
			public void onRedeem(RedeemRewardData rewardData) {
				log("onRedeem");
				double totalRewardAmount = 0;
	    		for (Reward reward : rewardData.getRewards())
	    		{
	    			log("Reward: rewardName:" + reward.getRewardName() 
	    					+ " rewardId:" + reward.getRewardId() 
	    					+" amount:" + reward.getAmount());
	    			
	    			// Reward amounts are doubles; only the total is cut to whole points, so 2.7 and
	    			// 2.7 give 5.
	    			totalRewardAmount += reward.getAmount();
	    		}
	    		addPoints((int) totalRewardAmount);
			}
			
	     };
		
	     onAdEventV2 = new OnAdEventV2()
	     {
	 		@Override
	 		public void onEvent(AdEvent event, AdInfo adInfo, String message)
	 		{
	 			log("onEvent: " + event.name() + "   " + message);
	 			switch (event)
	 			{
	 				case FETCHED:
	 				{
	 					adIsAvailable(adInfo.getPlacement());
	 					break;
	 				}
	 				case BEFORE_DISPLAY:
	 				{
	 					// Only ads that will play audio make the manager receive code 4.
	 					if (adInfo.willPlayAudio())
	 					{
	 						m_listener.notify(4, "nativex");
	 					}
	 					break;
	 				}
	 				case DISMISSED:
	 				{
	 					adIsNotAvailable(adInfo.getPlacement());
	 					// The refetch uses the placement reported by the ad, not m_event.
	 					MonetizationManager.fetchAd(m_context, adInfo.getPlacement(), onAdEventV2);
	 					
	 					break;
	 				}
	 				case ERROR:
	 				{
	 					log("Error: " + message);
	 					break;
	 				}
	 				}
	 			}
	 		};

		
		String app_id	=  resources.get("nativex_app_id");
		
		if( !valid(app_id) ) { throw new Error("NativeX fail Keys");}
		
		log("NativeXImpl app_id: " + app_id);
		
		if  (!tested_ID){
				m_app_id = app_id;
		} 

		
		if (DEBUG){
			MonetizationManager.enableLogging(true);
		} else {
			MonetizationManager.enableLogging(false);
		}

		// Calling onResume here creates the first session during construction. Each later resume
		// creates a session again and sets the reward listener again.
		onResume();
		
	}
	
	
	@Override
	public void onResume()
	{
		log("onResume");
		
		MonetizationManager.createSession(m_context, m_app_id, sessionListener);
		MonetizationManager.setRewardListener(rewardListener);
		
		log("NativeXImpl:ok");
	}
	
	@Override
	public void onDestroy()
	{
	    // Call release in onDestroy
		log("onDestroy");
		MonetizationManager.release();
	}
	
	public void adIsNotAvailable(String placement)
	{
		log("Ad is not available for placement: " + placement);
		m_eventIsAvailable = false;
	
	}

	public void adIsAvailable(String placement)
	{
		log("Ad for placement ready: " + placement);
		m_eventIsAvailable = true;
	}
	
	/**
	 * spendPoints_ runs before addPoints_ on every credit. The manager then gets code 3 with the
	 * amount when isBonusVideoHint holds, and otherwise code 1, but only for a nonzero amount.
	 */
	void addPoints(int points){
		log("addPoint points:" + points);
		spendPoints_();
		addPoints_(points);
		if ( isBonusVideoHint() ){
			m_listener.notify(3, makeJSON("nativex","video", points) );
		} else {
			if (points != 0) {m_listener.notify(1, "bonus_nativex");}
		}
	}
	
	
	@Override
	public boolean hasOffer() {
		return MonetizationManager.isInitialized() && m_eventIsAvailable;
	}

	@Override
	public void showOffer() {
		// Cleared before showing, so hasOffer stays false until the next FETCHED event.
		m_eventIsAvailable = false;
		MonetizationManager.showReadyAd(m_context, m_event, onAdEventV2);
	}

}
