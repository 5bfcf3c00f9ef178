/*
 * Stand-in for the FlyMob ad SDK (an ad service, not served here): only the members that
 * com.dalbelio.ads.FlymobImpl calls. It shows no real ads; loads and shows are reported to the
 * listeners on the main looper.
 */
package com.flymob.sdk.common;

public class FlyMob {
	/** The stand-in writes no debug output, so the mode changes nothing. */
	public static void setDebugMode(boolean debug) {
	}
}
