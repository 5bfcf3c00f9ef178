/*
 * Builds a bare screen, shows the splash at a quarter of its progress, then creates the analytics,
 * billing, social network and ad plug-ins from parameter maps in onCreate and keeps each in a
 * field. Every later lifecycle callback fans out to those fields, so onCreate must have run first.
 * Resume calls go after super, while pause, stop and destroy calls go before it. Activity results
 * go to billing first and reach the social network only when billing declines them.
 * ExampleLauncher reads the fields directly to drive the plug-ins.
 */
package com.dalbelio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.dalbelio.Metrica.GameAnalyticsImpl;
import com.dalbelio.Metrica.YandexMetricaImpl;
import com.dalbelio.Utils.SplashScreen;
import com.dalbelio.Utils.Utils;
import com.dalbelio.ads.AdsManager;
import com.dalbelio.gamesocialnetworkimpl.GSNImpl;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappimpl.InAppFactory;
import com.dalbelio.inappsystem.IInApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Example host: does a game activity's part. It creates each plug-in with its parameters and forwards
 * the lifecycle calls, activity results and the back key to them.
 */
public class ExampleActivity extends Activity {
	private static final String TAG = "ExampleActivity";

	/**
	 * Package-private plug-in fields, so that ExampleLauncher, in the same package, can call them
	 * once onCreate has filled them.
	 */
	SplashScreen splash;
	GameAnalyticsImpl gameAnalytics;
	YandexMetricaImpl metrica;
	IInApp inApp;
	GSNImpl gsn;
	AdsManager ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame root is the container handed to SplashScreen below, and the blank child gives
		// it content.
		FrameLayout root = new FrameLayout(this);
		root.addView(new View(this));
		setContentView(root);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Utils.ScreenInfo screen = new Utils.ScreenInfo();
		screen.mScreenWidth = metrics.widthPixels;
		screen.mScreenHeight = metrics.heightPixels;
		// Strictly wider than tall counts as landscape: 1920 by 1080 gives true, and a square
		// screen gives false.
		screen.mLandscape = metrics.widthPixels > metrics.heightPixels;
		ArrayList<Pair<Float, String>> prefixes = new ArrayList<Pair<Float, String>>();
		prefixes.add(new Pair<Float, String>(1f, "splash/"));
		splash = new SplashScreen(this, root, screen, prefixes, "DG");
		splash.splashShow();
		splash.setProgress(0.25f, "loading");

		// One map carries the keys for both analytics plug-ins, and each init gets the same
		// instance.
		HashMap<String, Object> analytics = new HashMap<String, Object>();
		analytics.put("GameAnalyticsGameKey", "example-game-key");
		analytics.put("GameAnalyticsSecretKey", "example-secret-key");
		analytics.put("UDID", "example-user");
		analytics.put("applicationID", "01234567-89ab-cdef-0123-456789abcdef");
		analytics.put("Context", getApplicationContext());
		gameAnalytics = new GameAnalyticsImpl();
		gameAnalytics.init(this, analytics);
		metrica = new YandexMetricaImpl();
		metrica.init(analytics);

		HashMap<String, Object> billing = new HashMap<String, Object>();
		billing.put("mMainActivity", this);
		billing.put("mPublicKey", "");
		// The factory picks the billing implementation from the map, and its onCreate runs right
		// after creation, before the lifecycle forwarding below reaches it.
		inApp = new InAppFactory().createImpl(billing);
		inApp.onCreate();

		HashMap<String, String> achievements = new HashMap<String, String>();
		achievements.put("first_win", "CgkExampleAchievement");
		HashMap<String, String> leaderboards = new HashMap<String, String>();
		leaderboards.put("score", "CgkExampleLeaderboard");
		HashMap<String, Object> games = new HashMap<String, Object>();
		games.put("mMainActivity", this);
		// The keys "first_win" and "score" are the names ExampleLauncher reports to, and the
		// values are passed on as given.
		games.put("mAchievements", achievements);
		games.put("mLeaderboard", leaderboards);
		games.put("mAutoConnect", true);
		gsn = new GSNImpl();
		gsn.createImpl(games);

		Map<String, String> keys = new HashMap<String, String>();
		keys.put("flymob_id_i", "1001");
		keys.put("flymob_id_rw", "1002");
		keys.put("nativex_app_id", "example-nativex");
		keys.put("offertoro_app_id", "example-app");
		keys.put("offertoro_app_user_id", "example-user");
		keys.put("offertoro_secret_key", "example-secret");
		keys.put("offertoro_pub_id", "example-pub");
		keys.put("supersonic_app_id", "example-supersonic");
		keys.put("supersonic_app_user_id", "example-user");
		Map<Integer, IAdsManagerCallback> callbacks = new HashMap<Integer, IAdsManagerCallback>();
		// Only codes 1, 3 and 4 get a callback, and AdsManager.notify drops events with any other
		// code. Each callback logs the code captured from its own loop pass.
		for (final int event : new int[] {1, 3, 4}) {
			callbacks.put(event, new IAdsManagerCallback() {
				@Override
				public void callback(String data) {
					Log.i(TAG, "ads event " + event + ": " + data);
				}
			});
		}
		ads = new AdsManager();
		ads.init(this, keys, callbacks);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gsn.onStart(this);
		ads.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameAnalytics.onResume(this);
		metrica.onResume(this);
		inApp.onResume();
		gsn.onResume(this);
		ads.onResume();
	}

	@Override
	protected void onPause() {
		gameAnalytics.onPause(this);
		metrica.onPause(this);
		inApp.onPause();
		gsn.onPause();
		ads.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		gameAnalytics.onStop(this);
		inApp.onStop();
		ads.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		splash.destroy();
		inApp.onDestroy();
		gsn.onDestroy();
		ads.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// At most one plug-in takes a result: handleActivityResult returning true means billing
		// claimed it.
		if (!inApp.handleActivityResult(requestCode, resultCode, data)) {
			gsn.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// AdsManager.onBackPressed always returns false, so the default back handling always runs
		// here.
		if (!ads.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
