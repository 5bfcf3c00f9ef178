/*
 * Stand-in for the NativeX monetization SDK (an ad service, not served here): only the members that
 * com.dalbelio.ads.NativeXImpl calls. A session is made at once, or refused for an empty app id; ads
 * are reported to the listeners on the main looper. It credits no rewards by itself: a
 * RedeemRewardData handed to rewardListener carries what the service would credit.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {
	private static boolean sLogging;
	private static boolean sInitialized;
	/** The listener that redeemed rewards go to. */
	public static RewardListener rewardListener;

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void postEvent(final OnAdEventV2 listener, final AdEvent event, String placement) {
		final AdInfo info = new AdInfo(placement);
		post(new Runnable() {
			@Override
			public void run() {
				if (sLogging) Log.d("NativeX", event + " " + info.getPlacement());
				listener.onEvent(event, info, "");
			}
		});
	}

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}

	public static void createSession(Activity activity, final String appId, final SessionListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				sInitialized = appId != null && !appId.isEmpty();
				listener.createSessionCompleted(sInitialized, sInitialized, sInitialized ? "" : "empty app id");
			}
		});
	}

	public static void setRewardListener(RewardListener listener) {
		rewardListener = listener;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void fetchAd(Activity activity, String placement, OnAdEventV2 listener) {
		postEvent(listener, AdEvent.FETCHED, placement);
	}

	public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
		postEvent(listener, AdEvent.BEFORE_DISPLAY, placement);
		postEvent(listener, AdEvent.DISMISSED, placement);
	}

	public static void release() {
		sInitialized = false;
	}
}
