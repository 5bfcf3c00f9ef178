/*
 * Wraps a GoogleApiClient and reports each connection outcome to one listener. setup builds the
 * client and sets the listener, so it must come before the other calls. onStart connects when
 * connect-on-start is set and the client is not connected, and onStop disconnects. A user sign-in
 * reports at once when already connected, replays a stored failure's resolution, or connects. The
 * resolution's activity result comes back through onActivityResult, which connects again on
 * RESULT_OK or RESULT_RECONNECT_REQUIRED.
 */
package com.dalbelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Signs the player in to Google Play Games through a GoogleApiClient. A failed connection is resolved
 * (request code 9001) only during a sign-in that the user started; otherwise it is reported.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private static final String TAG = "GameHelper";
	public static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;
	private boolean mConnectOnStart = true;
	/**
	 * Set by beginUserInitiatedSignIn and cleared only by a failed resolution result, so later
	 * failures with a resolution also open the resolution screen.
	 */
	private boolean mUserInitiatedSignIn = false;
	/**
	 * Last failure, kept so a later user sign-in can start its resolution without connecting
	 * first; onConnected clears it.
	 */
	private ConnectionResult mConnectionResult = null;

	/** Only the Games client is built, whatever clientsToUse asks for. */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).addApi(Games.API).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
	}

	public void onStart(Activity activity) {
		// Taken again here so resolutions start from the current Activity.
		mActivity = activity;
		if (mConnectOnStart && mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/** Returns false only when a sign-in can't start: no client yet, or a connect under way. */
	public boolean beginUserInitiatedSignIn() {
		if (mGoogleApiClient == null || mGoogleApiClient.isConnecting()) {
			return false;
		}
		mUserInitiatedSignIn = true;
		if (mGoogleApiClient.isConnected()) {
			mListener.onSignInSucceeded();
		} else if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mGoogleApiClient.connect();
		}
		return true;
	}

	/**
	 * Like onActivityResult, this needs setup to have run, as it uses the client with no null
	 * check.
	 */
	public void reconnectClient() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.reconnect();
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (responseCode == Activity.RESULT_OK || responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			mGoogleApiClient.connect();
		} else {
			mUserInitiatedSignIn = false;
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mConnectionResult = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "connection failed, error " + result.getErrorCode());
		mConnectionResult = result;
		if (mUserInitiatedSignIn && result.hasResolution()) {
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}
}
