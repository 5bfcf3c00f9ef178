/*
 * Stand-in for the FlyMob ad SDK (see com.flymob.sdk.common.FlyMob): interstitial events.
 */
package com.flymob.sdk.common.ads.interstitial;

import com.flymob.sdk.common.ads.FailResponse;

public interface IFlyMobInterstitialListener {
	void loaded(FlyMobInterstitial interstitial);

	void failed(FlyMobInterstitial interstitial, FailResponse failResponse);

	void shown(FlyMobInterstitial interstitial);

	void clicked(FlyMobInterstitial interstitial);

	void closed(FlyMobInterstitial interstitial);

	void expired(FlyMobInterstitial interstitial);
}
