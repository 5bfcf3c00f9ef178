/*
 * Stand-in for the Supersonic mediation SDK (see com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger {
	public enum SupersonicTag {
		API
	}
}
