/*
 * Stand-in for the FlyMob ad SDK (see com.flymob.sdk.common.FlyMob): an interstitial of one zone.
 * load() posts loaded, or failed for a zone id of 0 or less; show() of a loaded one posts shown then
 * closed.
 */
package com.flymob.sdk.common.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flymob.sdk.common.ads.FailResponse;

import java.util.ArrayList;
import java.util.List;

public class FlyMobInterstitial {
	private final int mZoneId;
	private final List<IFlyMobInterstitialListener> mListeners = new ArrayList<IFlyMobInterstitialListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoaded;

	public FlyMobInterstitial(Context context, int zoneId) {
		mZoneId = zoneId;
	}

	public void addListener(IFlyMobInterstitialListener listener) {
		mListeners.add(listener);
	}

	public void load() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = mZoneId > 0;
				for (IFlyMobInterstitialListener listener : mListeners) {
					if (mLoaded) listener.loaded(FlyMobInterstitial.this);
					else listener.failed(FlyMobInterstitial.this, new FailResponse("invalid zone id " + mZoneId));
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IFlyMobInterstitialListener listener : mListeners) listener.shown(FlyMobInterstitial.this);
				for (IFlyMobInterstitialListener listener : mListeners) listener.closed(FlyMobInterstitial.this);
			}
		});
	}

	public void onDestroy() {
		mLoaded = false;
		mListeners.clear();
	}
}
