/*
 * Stand-in for the FlyMob ad SDK (see com.flymob.sdk.common.FlyMob): the process-wide rewarded video.
 * It loads on initialize, unless the zone id is 0 or less; show() of a loaded one posts started,
 * shown, completed and closed, then loads again.
 */
package com.flymob.sdk.common.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlyMobRewardedVideo {
	private static int sZoneId;
	private static boolean sLoaded;
	private static IFlyMobRewardedVideoListener sListener;

	private static void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sLoaded = sZoneId > 0;
				if (sLoaded && sListener != null) sListener.loaded();
			}
		});
	}

	public static void initialize(Context context, int zoneId) {
		sZoneId = zoneId;
		load();
	}

	public static void setListener(IFlyMobRewardedVideoListener listener) {
		sListener = listener;
	}

	public static boolean isLoaded() {
		return sLoaded;
	}

	public static void show() {
		if (!sLoaded) return;
		sLoaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.started();
					sListener.shown();
					sListener.completed();
					sListener.closed();
				}
				load();
			}
		});
	}
}
