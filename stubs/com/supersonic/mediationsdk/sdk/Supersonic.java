/*
 * Stand-in for the Supersonic mediation SDK (an ad service, not served here): only the members that
 * com.dalbelio.ads.SupersonicImpl calls, on the one agent of SupersonicFactory. The offer wall is
 * available once initOfferwall had a key; its events reach the listener on the main looper. It gives
 * no credits by itself: a call on offerwallListener carries what the service would credit.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;

public class Supersonic {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LogListener mLogListener;
	private boolean mAvailable;
	/** The listener that offer wall events and credits go to. */
	public OfferwallListener offerwallListener;

	Supersonic() {
	}

	private void log(String message) {
		if (mLogListener != null) mLogListener.onLog(SupersonicLogger.SupersonicTag.API, message, 0);
	}

	public void setLogListener(LogListener listener) {
		mLogListener = listener;
	}

	public void setOfferwallListener(OfferwallListener listener) {
		offerwallListener = listener;
	}

	public void initOfferwall(Activity activity, final String appKey, String userId) {
		log("initOfferwall " + appKey + " " + userId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAvailable = appKey != null && !appKey.isEmpty();
				if (mAvailable) offerwallListener.onOfferwallInitSuccess();
				else offerwallListener.onOfferwallInitFail(new SupersonicError(1, "empty app key"));
			}
		});
	}

	public boolean isOfferwallAvailable() {
		return mAvailable;
	}

	public void showOfferwall() {
		log("showOfferwall");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mAvailable) {
					offerwallListener.onOfferwallShowFail(new SupersonicError(2, "offer wall not available"));
					return;
				}
				offerwallListener.onOfferwallOpened();
				offerwallListener.onOfferwallClosed();
			}
		});
	}

	public void onPause(Activity activity) {
		log("onPause");
	}

	public void onResume(Activity activity) {
		log("onResume");
	}
}
