/*
 * Runs the billing plug-in against an in-process PlayStoreService and an RSA key pair made for
 * each test. create binds the store only when asked, passes the public key and runs onCreate.
 * result polls for the next callback, and buy drives the store's purchase screen and returns its
 * answer through handleActivityResult. The tests cover setup, price lists, paid, unpaid and repeat
 * buys, signature checks, consumption, the owned list and httpSubmit.
 */
package com.dalbelio.inappimpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreService;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Callback arguments in arrival order; result() takes them from the front.
	 */
	private final List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
	private final InAppCallback callback = new InAppCallback() {
		@Override
		public void callback(HashMap<String, Object> args) {
			results.add(args);
		}
	};
	private Activity activity;
	private PlayStoreService store;
	private KeyPair keys;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = Robolectric.setupService(PlayStoreService.class);
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private IInApp create(boolean bound) {
		if (bound) {
			// Makes bindService for the store's component connect to this store's binder; unbound,
			// isInAppEnabled is false.
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", PlayStoreService.class.getName()), store.onBind(null));
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mMainActivity", activity);
		// The key goes as Base64 of its X.509 encoding.
		params.put("mPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		IInApp inApp = new InAppFactory().createImpl(params);
		inApp.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		return inApp;
	}

	private HashMap<String, Object> result() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; with no answer, remove(0) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return results.remove(0);
	}

	private HashMap<String, Object> buy(IInApp inApp, String sku) throws Exception {
		inApp.buyInApp(sku, 1, callback);
		// A buy answered at once, such as one for an owned item, skips the store screen.
		if (results.isEmpty()) {
			// Sends the store's pending intent, takes the activity it started as the store's
			// answer and returns it as RESULT_OK.
			shadowOf(activity).getLastIntentSenderRequest().send();
			Intent answer = shadowOf(app).getNextStartedActivity();
			assertTrue(inApp.handleActivityResult(inApp.getRequestCode(), Activity.RESULT_OK, answer));
		}
		return result();
	}

	@Test
	public void setupNeedsTheStore() {
		assertFalse(create(false).isInAppEnabled());
		assertTrue(create(true).isInAppEnabled());
	}

	@Test
	public void priceListOfMoreThanOneBatch() throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 22; i++) {
			names.add("item" + i);
			store.catalogue.put("item" + i, "$1.99");
		}
		store.catalogue.put("free", "0.00");
		store.catalogue.put("comma", "0,99");
		names.add("free");
		names.add("comma");
		create(true).retrievePriceList(names, 7, callback);
		HashMap<String, Object> args = result();
		JSONObject prices = new JSONObject((String) args.get("prices"));
		// 24 names are asked for and 23 prices come back: the 0.00 item is left out and 0,99
		// becomes 0.99.
		assertEquals(23, prices.length());
		assertEquals("$1.99", prices.getString("item21"));
		assertEquals("0.99", prices.getString("comma"));
		assertFalse(prices.has("free"));
		// The opaque value comes back as a Long.
		assertEquals(7L, args.get("opaque"));
	}

	@Test
	public void unpaidBuyIsCancelled() throws Exception {
		HashMap<String, Object> args = buy(create(true), "noads");
		assertEquals(false, args.get("success"));
		// Without setPurchaseKey the test expects the buy to end as a user cancel.
		assertEquals("inapp_user_cancelled", args.get("errorMsg"));
	}

	@Test
	public void paidBuysAreCheckedAndListed() throws Exception {
		IInApp inApp = create(true);
		store.setPurchaseKey(keys.getPrivate());
		HashMap<String, Object> args = buy(inApp, "noads");
		assertEquals(true, args.get("success"));
		assertEquals("noads", args.get("inAppId"));
		// receiptString is JSON whose Data holds purchase data naming the item.
		assertTrue(new JSONObject((String) args.get("receiptString")).getString("Data").contains("noads"));
		// A second buy of an owned item fails with already_owned.
		assertEquals("already_owned", buy(inApp, "noads").get("errorMsg"));

		// Purchases signed with a different key fail the check with license error.
		store.setPurchaseKey(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		args = buy(inApp, "gems");
		assertEquals(false, args.get("success"));
		assertEquals("license error", args.get("errorMsg"));

		inApp.retrievePurchases(2, callback);
		String items = (String) result().get("items");
		// Only noads is listed, as a one-element array of name and receipt.
		assertTrue(items, items.matches("\\[ \\{ \"name\":\"noads\",\"receipt\":\"[^\"]+\" \\} \\]"));
	}

	@Test
	public void consumeRemovesTheItem() throws Exception {
		IInApp inApp = create(true);
		store.setPurchaseKey(keys.getPrivate());
		buy(inApp, "mana1000");
		inApp.consumeInApp("mana1000", 3, callback);
		assertEquals(true, result().get("success"));
		inApp.consumeInApp("mana1000", 4, callback);
		// Once consumed, the item can't be consumed again.
		assertEquals(false, result().get("success"));
	}

	@Test
	public void httpSubmitGivesTheBody() throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "hello".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			assertEquals("hello", InAppImpl.httpSubmit(url));
		} finally {
			server.stop(0);
		}
		// Once the server has stopped, httpSubmit gives an empty string rather than throwing.
		assertEquals("", InAppImpl.httpSubmit(url));
	}
}
