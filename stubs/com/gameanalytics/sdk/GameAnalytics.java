/*
 * Stand-in for the GameAnalytics SDK, which no reachable registry serves. It has only the members
 * that com.dalbelio.Metrica.GameAnalyticsImpl calls, and sends nothing anywhere: each call is logged
 * with its arguments under the tag "GameAnalytics", so a run can see what reached the SDK.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class GameAnalytics {
	static final String TAG = "GameAnalytics";

	static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.toString(args));
	}

	public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
		log("initializeWithGameKey", activity.getLocalClassName(), gameKey, secretKey);
	}

	public static void configureUserId(String userId) {
		log("configureUserId", userId);
	}

	public static void configureBuild(String build) {
		log("configureBuild", build);
	}

	public static void addDesignEventWithEventId(String eventId) {
		log("addDesignEventWithEventId", eventId);
	}

	public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
			String cartType, String purchaseData, String store, String dataSignature) {
		log("addBusinessEventWithCurrency", currency, amount, itemType, itemId, cartType, purchaseData, store, dataSignature);
	}
}
