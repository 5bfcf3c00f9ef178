/*
 * Stand-in for Google Play services (see GoogleApiClient): an API that a client is built with.
 */
package com.google.android.gms.common.api;

public class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
