/*
 * Stand-in for the Supersonic mediation SDK (see com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
	private static final Supersonic sInstance = new Supersonic();

	public static Supersonic getInstance() {
		return sInstance;
	}
}
