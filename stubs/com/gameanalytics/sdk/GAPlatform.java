/*
 * Stand-in for the GameAnalytics SDK's lifecycle hooks (see GameAnalytics): each call is logged.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

public class GAPlatform {
	public static void onActivityResumed(Activity activity) {
		GameAnalytics.log("onActivityResumed", activity.getLocalClassName());
	}

	public static void onActivityPaused(Activity activity) {
		GameAnalytics.log("onActivityPaused", activity.getLocalClassName());
	}

	public static void onActivityStopped(Activity activity) {
		GameAnalytics.log("onActivityStopped", activity.getLocalClassName());
	}
}
