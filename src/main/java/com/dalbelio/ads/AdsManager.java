/*
 * Keeps the ad providers in a list in creation order and answers each query by scanning it. An ad
 * is ready when any provider has one, and a show goes to the first ready provider after stamping
 * it with the caller's tag. Points are the sum of the providers' balances and are spent from them
 * in list order. Providers report events back through notify, which forwards each one to the
 * callback registered for its event code. Lifecycle calls pass to every provider.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates the ad providers, hands each of them itself as listener, and serves an ad through the first
 * provider that has one ready. Events from the providers go to the callback registered for their code.
 */
public class AdsManager implements IAdsManager {

    private static final String TAG = "AdsManager";

    /**
     * List order sets priority: FlymobImpl, NativeXImpl, OfferToroImpl and SupersonicImpl as added
     * in init, minus any that threw.
     */
    final List<AdBase> m_providers = new ArrayList<AdBase>();
    private Map<Integer, IAdsManagerCallback> m_callbacks;

    @Override
    public void init(Activity activity, Map<String, String> configParams, Map<Integer, IAdsManagerCallback> callbacks) {
        // Kept as given, and notify reads it on each event.
        m_callbacks = callbacks;
        // A provider whose keys are missing or wrong throws in its constructor and is left out.
        try { m_providers.add(new FlymobImpl(activity, this, configParams)); } catch (Throwable e) { Log.e(TAG, "FlyMob: " + e); }
        try { m_providers.add(new NativeXImpl(activity, this, configParams)); } catch (Throwable e) { Log.e(TAG, "NativeX: " + e); }
        try { m_providers.add(new OfferToroImpl(activity, this, configParams)); } catch (Throwable e) { Log.e(TAG, "OfferToro: " + e); }
        try { m_providers.add(new SupersonicImpl(activity, this, configParams)); } catch (Throwable e) { Log.e(TAG, "Supersonic: " + e); }
    }

    @Override
    public void onResume() {
        // Every provider gets the call, including those that keep AdBase's empty versions.
        for (AdBase provider : m_providers) provider.onResume();
    }

    @Override
    public void onStart() {
        // No provider has work to do on start.
    }

    @Override
    public void onPause() {
        for (AdBase provider : m_providers) provider.onPause();
    }

    @Override
    public void onStop() {
        // No provider has work to do on stop.
    }

    @Override
    public void onDestroy() {
        for (AdBase provider : m_providers) provider.onDestroy();
    }

    @Override
    public boolean hasInterstitial(String placementId) {
        for (AdBase provider : m_providers) if (provider.hasInterstitial()) return true;
        return false;
    }

    @Override
    public void showInterstitial(String placementId, String tag) {
        for (AdBase provider : m_providers) {
            if (provider.hasInterstitial()) {
                // The tag is set before the show, so the provider can read it during the show. A
                // show tagged "video", as ExampleLauncher sends, makes AdBase.isBonusVideoHint
                // true.
                provider.m_showTag = tag;
                provider.showInterstitial();
                return;
            }
        }
    }

    @Override
    public boolean hasVideo(String placementId) {
        for (AdBase provider : m_providers) if (provider.hasVideo()) return true;
        return false;
    }

    @Override
    public void showVideo(String placementId, String tag) {
        for (AdBase provider : m_providers) {
            if (provider.hasVideo()) {
                provider.m_showTag = tag;
                provider.showVideo();
                return;
            }
        }
    }

    @Override
    public boolean hasOffer(String placementId) {
        for (AdBase provider : m_providers) if (provider.hasOffer()) return true;
        return false;
    }

    @Override
    public void showOffer(String placementId, String tag) {
        for (AdBase provider : m_providers) {
            if (provider.hasOffer()) {
                provider.m_showTag = tag;
                provider.showOffer();
                return;
            }
        }
    }

    @Override
    public int getPoints(String currency, String placementId) {
        int points = 0;
        // Providers holding 30 and 50 points give 80.
        for (AdBase provider : m_providers) points += provider.m_points;
        return points;
    }

    @Override
    public void spendPoints(String currency, String points) {
        // A string that is not a whole number throws NumberFormatException before any balance
        // changes.
        int left = Integer.parseInt(points);
        for (AdBase provider : m_providers) {
            // Each provider gives up to its balance, in list order. Spending 40 from 30 and 50
            // takes 30 and then 10, leaving 0 and 40. A request above the total empties every
            // balance, and the rest is dropped.
            int taken = Math.min(left, provider.m_points);
            provider.addPoints_(-taken);
            left -= taken;
        }
    }

    @Override
    public void showDebug() {
        for (AdBase provider : m_providers) {
            Log.i(TAG, provider.getClass().getSimpleName() + " interstitial=" + provider.hasInterstitial()
                    + " video=" + provider.hasVideo() + " offer=" + provider.hasOffer() + " points=" + provider.m_points);
        }
    }

    @Override
    public void notify(int event, String data) {
        // Codes with no registered callback are dropped silently.
        IAdsManagerCallback callback = m_callbacks.get(event);
        if (callback != null) callback.callback(data);
    }

    @Override
    public boolean onBackPressed() {
        // Every provider shows its ads in its own activity, so the back key is never taken here.
        return false;
    }
}
