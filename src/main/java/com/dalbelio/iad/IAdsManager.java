/*
 * Declares what an ad manager offers its host: lifecycle forwarding, init with an activity, config
 * strings and int-keyed callbacks, per-placement checks and show calls for interstitials, videos
 * and offers, points, event notification and back-press handling.
 */
package com.dalbelio.iad;

import android.app.Activity;

import java.util.Map;

public interface IAdsManager {

    void onResume();

    void onStart();

    void onPause();

    void onStop();

    void onDestroy();

    void init(Activity activity, Map<String, String> configParams, Map<Integer, IAdsManagerCallback> callbacks);

    boolean hasInterstitial(String placementId);

    void showInterstitial(String placementId, String tag);

    boolean hasVideo(String placementId);

    void showVideo(String placementId, String tag);

    boolean hasOffer(String placementId);

    void showOffer(String placementId, String tag);

    int getPoints(String currency, String placementId);

    void spendPoints(String currency, String points);

    void showDebug();

    void notify(int event, String data);

    boolean onBackPressed();
}
