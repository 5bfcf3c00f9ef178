/*
 * Stand-in for the NativeX monetization SDK (see com.nativex.monetization.MonetizationManager): the
 * ad that an event is about. The stand-in's ads play no audio.
 */
package com.nativex.monetization.mraid;

public class AdInfo {
	private final String mPlacement;

	public AdInfo(String placement) {
		mPlacement = placement;
	}

	public String getPlacement() {
		return mPlacement;
	}

	public boolean willPlayAudio() {
		return false;
	}
}
