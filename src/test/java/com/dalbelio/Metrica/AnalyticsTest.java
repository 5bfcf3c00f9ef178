/*
 * Checks what GameAnalyticsImpl and YandexMetricaImpl do with events, reading GameAnalyticsImpl's
 * calls back from the Robolectric log under the GameAnalytics tag. setUp initialises
 * GameAnalyticsImpl with a game key, a secret key and a user id, then clears the log so that each
 * test sees only its own events.
 */
package com.dalbelio.Metrica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dalbelio.iAnalytics.AnalyticsEverething.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Activity activity;
	private final GameAnalyticsImpl ga = new GameAnalyticsImpl();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("GameAnalyticsGameKey", "game");
		data.put("GameAnalyticsSecretKey", "secret");
		data.put("UDID", "user");
		ga.init(activity, data);
		ShadowLog.clear();
	}

	private static List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
			out.add(item.msg);
		}
		return out;
	}

	private static HashMap<String, String> purchase(String name, String data) {
		HashMap<String, String> value = new HashMap<String, String>();
		// A null name leaves the key out, for the case where no in-app name is given.
		if (name != null) value.put("InAppName", name);
		value.put("PurchaseData", data);
		value.put("DataSignature", "sig");
		return value;
	}

	@Test
	public void designEventsAreNamedAndAnEmptyNameSendsNothing() {
		assertTrue(ga.Event("level", "5"));
		assertTrue(ga.Event("start", null));
		assertFalse(ga.Event("", "x"));
		// A null value is replaced by Events, as the second message shows.
		assertEquals(List.of("addDesignEventWithEventId [DalbeLio:level:5]",
				"addDesignEventWithEventId [DalbeLio:Events:start]"), sent());
	}

	@Test
	public void buyEventSendsPriceInCentsAndProductId() {
		assertTrue(ga.Event(Events.EVENT_BUY_INAPP, purchase("NoAds", "{\"productId\":\"com.game.noads\"}")));
		// Purchase data that is not JSON still sends; the product id then falls back to the in-app
		// name in lower case, mana1000.
		assertTrue(ga.Event(Events.EVENT_BUY_INAPP, purchase("Mana1000", "not json")));
		// With no in-app name the result is false and nothing is sent, which is why two messages
		// are counted.
		assertFalse(ga.Event(Events.EVENT_BUY_INAPP, purchase(null, "{}")));
		List<String> sent = sent();
		assertEquals(2, sent.size());
		// Only the start is compared, so the message's later arguments go unchecked.
		assertTrue(sent.get(0), sent.get(0).startsWith("addBusinessEventWithCurrency [USD, 199, InApp, com.game.noads, "));
		assertTrue(sent.get(1), sent.get(1).startsWith("addBusinessEventWithCurrency [USD, 399, InApp, mana1000, "));
	}

	@Test
	public void yandexMetricaReportsAPurchase() {
		Application app = RuntimeEnvironment.getApplication();
		// Declares that service action unbindable, so a bindService for it returns false.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		YandexMetricaImpl metrica = new YandexMetricaImpl();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("applicationID", "01234567-89ab-cdef-0123-456789abcdef");
		data.put("Context", app);
		metrica.init(data);
		metrica.onResume(activity);
		HashMap<String, String> value = purchase("NoAds", "{}");
		value.put("InAppPrice", "1.99");
		assertTrue(metrica.Event(Events.EVENT_BUY_INAPP, value));
		// A null event name is refused with false.
		assertFalse(metrica.Event(null, value));
		metrica.onPause(activity);
	}
}
