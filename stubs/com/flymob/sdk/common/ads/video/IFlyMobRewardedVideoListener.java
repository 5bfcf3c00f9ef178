/*
 * Stand-in for the FlyMob ad SDK (see com.flymob.sdk.common.FlyMob): rewarded video events.
 */
package com.flymob.sdk.common.ads.video;

public interface IFlyMobRewardedVideoListener {
	void loaded();

	void shown();

	void closed();

	void started();

	void completed();
}
