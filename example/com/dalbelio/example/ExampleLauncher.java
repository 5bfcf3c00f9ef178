/*
 * Boots ExampleActivity in Robolectric with the billing bind answered by a local store object. It
 * then drives each plug-in in turn: the billing price list and a purchase, analytics events, score
 * and achievement reports, ads and the splash, before running the activity down. Billing answers
 * arrive through InAppCallbacks, which count into mAnswers. Because IabHelper posts those answers
 * to the main looper, awaitAnswers spins that looper until the count is reached.
 */
package com.dalbelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreService;
import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.dalbelio.inappsystem.InAppCallback;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts ExampleActivity under Robolectric and plays the device: the Play Store stand-in is bound with
 * a small catalogue and answers unpaid, and the log goes to stdout. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	private static final String TAG = "ExampleLauncher";
	/**
	 * A cumulative count of the callbacks answered, so awaitAnswers takes a running total: 1 after
	 * the price list and 2 after the buy.
	 */
	private int mAnswers = 0;

	private InAppCallback log(final String what) {
		return new InAppCallback() {
			@Override
			public void callback(HashMap<String, Object> args) {
				Log.i(TAG, what + ": " + args);
				mAnswers++;
			}
		};
	}

	private void awaitAnswers(int answers) throws InterruptedException {
		// At most 500 rounds of idling the main looper and sleeping 10 ms, which is roughly five
		// seconds of sleep. On timeout it returns quietly and the run goes on.
		for (int i = 0; i < 500 && mAnswers < answers; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric makes a bind to this action fail at once instead of leaving it pending.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		PlayStoreService store = Robolectric.setupService(PlayStoreService.class);
		store.catalogue.put("noads", "$1.99");
		store.catalogue.put("mana1000", "$3.99");
		// Ties the component name to the store's binder, so a billing bind gets this store object.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", PlayStoreService.class.getName()), store.onBind(null));

		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create().start().resume();
		ExampleActivity game = controller.get();
		// Two seconds of main-looper time let the work posted during create, start and resume run
		// before the state is logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Log.i(TAG, "billing enabled: " + game.inApp.isInAppEnabled() + ", signed in: " + game.gsn.isConnect());

		game.inApp.retrievePriceList(Arrays.asList("noads", "mana1000"), 1, log("price list"));
		awaitAnswers(1);
		game.inApp.buyInApp("noads", 2, log("buy noads"));
		awaitAnswers(2);

		Log.i(TAG, "analytics event sent: " + game.gameAnalytics.Event("level_complete", "1"));
		HashMap<String, String> purchase = new HashMap<String, String>();
		purchase.put("InAppName", "noads");
		purchase.put("InAppPrice", "1.99");
		purchase.put("InAppCurrency", "USD");
		Log.i(TAG, "metrica purchase sent: " + game.metrica.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, purchase));

		game.gsn.reportScore(1000, "score");
		game.gsn.reportAchievement("first_win", 100f);

		if (game.ads.hasInterstitial("main")) game.ads.showInterstitial("main", "");
		if (game.ads.hasVideo("main")) game.ads.showVideo("main", "video");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		game.ads.showDebug();

		game.splash.setProgress(1f, "done");
		game.splash.splashHide();
		controller.pause().stop().destroy();
		Log.i(TAG, "done");
	}
}
