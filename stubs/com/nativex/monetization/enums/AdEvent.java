/*
 * Stand-in for the NativeX monetization SDK (see com.nativex.monetization.MonetizationManager).
 */
package com.nativex.monetization.enums;

public enum AdEvent {
	FETCHED, BEFORE_DISPLAY, DISMISSED, ERROR
}
