/*
 * Stand-in for the FlyMob ad SDK (an ad service, not served here): only the members that
 * com.dalbelio.ads.FlymobImpl calls. It shows no real ads; loads and shows are reported to the
 * listeners on the main looper.
 */
package com.flymob.sdk.common;

public class FlyMob {
	static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}
