/*
 * Stand-in for the Supersonic mediation SDK (see com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
	private final int mErrorCode;
	private final String mErrorMessage;

	public SupersonicError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return mErrorCode + ": " + mErrorMessage;
	}
}
