/*
 * Stand-in for the FlyMob ad SDK (see com.flymob.sdk.common.FlyMob): why a load failed.
 */
package com.flymob.sdk.common.ads;

public class FailResponse {
	private final String mResponse;

	public FailResponse(String response) {
		mResponse = response;
	}

	public String getResponseString() {
		return mResponse;
	}
}
