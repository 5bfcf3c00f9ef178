package com.dalbelio.iAnalytics;

import android.app.Activity;

/**
 * Base of the analytics plug-ins. The lifecycle methods mirror the hosting Activity's callbacks and
 * do nothing unless a plug-in overrides them.
 */
public abstract class AnalyticsEverething {

	public enum Events {
		/**
		 * ExampleLauncher sends it with InAppName, InAppPrice and InAppCurrency.
		 */
		EVENT_BUY_INAPP
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}
}
