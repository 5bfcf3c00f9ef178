/*
 * Stand-in for the NativeX monetization SDK (see com.nativex.monetization.MonetizationManager).
 */
package com.nativex.monetization.listeners;

public interface SessionListener {
	void createSessionCompleted(boolean success, boolean offerWallEnabled, String message);
}
