/*
 * Stand-in for Google Play services (see com.google.android.gms.common.api.GoogleApiClient): why a
 * connect failed, and the screen that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		// Starts a plain intent; Play services sends a PendingIntent.
		activity.startActivityForResult(mResolution, requestCode);
	}
}
