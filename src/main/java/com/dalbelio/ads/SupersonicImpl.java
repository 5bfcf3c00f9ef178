/*
 * Sets up the Supersonic offerwall through the shared mediation agent. The constructor reads an
 * app id and a user id, installs an error-level log listener in DEBUG builds, registers the
 * offerwall listener and initializes the offerwall. Credits arrive in onOfferwallAdCredited and
 * are passed on to AdBase point handling and the manager. Lifecycle calls are forwarded to the
 * agent when it exists, and availability is read from it. The interstitial and rewarded-video
 * listeners declared here log the SDK callbacks.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Map;

public class SupersonicImpl extends AdBase {
	private static final String TAG = "SupersonicImpl";
	/**
	 * Used as is when tested_ID is set; otherwise the constructor replaces both values with the
	 * resource ids.
	 */
	String m_appKey = "SUPERSONIC_APP_KEY_PLACEHOLDER";
	String m_appUserId = "Unique_User_Id";

	private Supersonic mMediationAgent;

	public SupersonicImpl(Activity context, IAdsManager listener,
			Map<String, String> resources) {

		super(context, listener, TAG);

		String app_id = resources.get("supersonic_app_id");
		String user_id = resources.get("supersonic_app_user_id");

		// Both ids are required; a missing one throws Error before the agent is touched.
		if (!valid(app_id) || !valid(user_id))
			throw new Error("supersonic fail Keys");

		log("SupersonicImpl " + app_id + "   " + user_id);

		if (!tested_ID) {
			m_appKey = app_id;
			m_appUserId = user_id;
		}

		// The factory returns a shared agent instance, so settings made here apply to every user
		// of it.
		mMediationAgent = SupersonicFactory.getInstance();
		// debuging
		if (DEBUG) {
			mMediationAgent.setLogListener(new LogListener() {
				@Override
				public void onLog(SupersonicLogger.SupersonicTag supersonicTag, String message,
						int logLevel) {
					// Logs at error level so SDK messages show even under strict log filters.
					Log.e(TAG, "tag = " + supersonicTag.toString() + " "
							+ message + " level = " + logLevel);
				}
			});
		}

		// The listener is registered before initOfferwall so that callbacks from initialization
		// have a receiver.
		mMediationAgent.setOfferwallListener(mOfferwallListener);
		mMediationAgent.initOfferwall(m_context, m_appKey, m_appUserId);
	}

	private InterstitialListener mInterstitialListener = new InterstitialListener() {

		@Override
		public void onInterstitialInitSuccess() {
			log("onInterstitialInitSuccess");
		}

		@Override
		public void onInterstitialInitFailed(SupersonicError supersonicError) {
			log("onInterstitialInitFailed : " + supersonicError.toString());
		}

		@Override
		public void onInterstitialReady() {
			log("onInterstitialReady : ");
		}

		@Override
		public void onInterstitialLoadFailed(SupersonicError supersonicError) {
			log("onInterstitialLoadFailed : " + supersonicError.toString());
		}

		// Invoked when the interstitial ad opens.
		@Override
		public void onInterstitialOpen() {
			log("onInterstitialOpen : ");
		}

		// Invoked when the Interstitial ad closed and the user goes back to the
		// application screen.
		@Override
		public void onInterstitialClose() {
			log("onInterstitialClose : ");
		}

		@Override
		public void onInterstitialShowSuccess() {
			log("onInterstitialShowSuccess");
		}

		@Override
		public void onInterstitialShowFailed(SupersonicError supersonicError) {
			log("onInterstitialShowFail : " + supersonicError.toString());
		}

		@Override
		public void onInterstitialClick() {
			log("onInterstitialClick");
		}

	};

	private OfferwallListener mOfferwallListener = new OfferwallListener() {
		@Override
		public void onOfferwallInitSuccess() {
			log("onOfferwallInitSuccess");
		}

		@Override
		public void onOfferwallInitFail(SupersonicError supersonicError) {
			log("onOfferwallInitFail : " + supersonicError.toString());
		}

		@Override
		public void onOfferwallOpened() {
			log("onOfferwallOpened");
		}

		@Override
		public void onOfferwallShowFail(SupersonicError supersonicError) {
			log("onOfferwallShowFail : " + supersonicError.toString());
		}

		@Override
		public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
			log("onOfferwallAdCredited : " + credits + " ," + totalCredits + " ,"
					+ totalCreditsFlag);
			// Uses totalCredits, not credits. For credits 5 and totalCredits 20, spendPoints_ runs
			// and then addPoints_(20).
			spendPoints_();
			addPoints_(totalCredits);
			if (totalCredits != 0) {
				m_listener.notify(1, "supersonic");
			}
			// Returning true tells the SDK the credit was handled.
			return true;
		}

		@Override
		public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
			log("onGetOfferwallCreditsFail : " + supersonicError.toString());
		}

		@Override
		public void onOfferwallClosed() {
			log("onOfferwallClosed");
		}

	};

	private final RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		@Override
		public void onRewardedVideoInitSuccess() {
			log("onRewardedVideoInitSuccess");
		}

		@Override
		public void onRewardedVideoInitFail(SupersonicError supersonicError) {
			log("onRewardedVideoInitFail : " + supersonicError.toString());
			supersonicError.getErrorCode();
			supersonicError.getErrorMessage();
		}

		@Override
		public void onRewardedVideoAdOpened() {
			log("onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoAdClosed() {
			log("onRewardedVideoAdClosed");
		}

		@Override
		public void onVideoAvailabilityChanged(boolean available) {
			log("onVideoAvailabilityChanged : " + available);

		}

		@Override
		public void onVideoStart() {
			log("onVideoStart");

		}

		@Override
		public void onVideoEnd() {
			log("onVideoEnd");

		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			log("onRewardedVideoAdRewarded : ");
		}

		@Override
		public void onRewardedVideoShowFail(SupersonicError supersonicError) {
		}

	};

	@Override
	public void onPause() {
		log("onPause");
		// Null checks keep lifecycle forwarding from failing if the agent was never obtained.
		if (mMediationAgent != null)
			mMediationAgent.onPause(m_context);
	}

	@Override
	public void onResume() {
		log("onResume");
		if (mMediationAgent != null)
			mMediationAgent.onResume(m_context);
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
	}

	@Override
	public boolean hasOffer() {
		// Without an agent no offer is reported.
		return (mMediationAgent == null) ? false : mMediationAgent
				.isOfferwallAvailable();
	}

	@Override
	public void showOffer() {
		log("showOffer 1");
		if (mMediationAgent != null) {
			log("showOffer 2");
			mMediationAgent.showOfferwall();
		}
	}

}
