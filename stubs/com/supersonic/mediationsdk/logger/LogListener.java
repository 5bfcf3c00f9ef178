/*
 * Stand-in for the Supersonic mediation SDK (see com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.logger;

public interface LogListener {
	void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel);
}
