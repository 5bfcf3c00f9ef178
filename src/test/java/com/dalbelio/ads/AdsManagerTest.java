/*
 * Drives AdsManager with keys for Flymob, NativeX, Offertoro and Supersonic, and with callbacks
 * that record each string sent for events 1, 3 and 4. init lets two seconds of main-looper time
 * pass so the providers can load. provider and m_providers let the tests reach a provider
 * directly, and rewards builds NativeX redemptions in gold.
 */
package com.dalbelio.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalbelio.iad.IAdsManagerCallback;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
	private final AdsManager ads = new AdsManager();
	private final Map<Integer, List<String>> events = new HashMap<Integer, List<String>>();

	private static Map<String, String> config() {
		Map<String, String> config = new HashMap<String, String>();
		config.put("flymob_id_i", "11");
		config.put("flymob_id_rw", "12");
		config.put("nativex_app_id", "nx");
		config.put("offertoro_app_id", "app");
		config.put("offertoro_app_user_id", "user");
		config.put("offertoro_secret_key", "secret");
		config.put("offertoro_pub_id", "pub");
		config.put("supersonic_app_id", "ss");
		config.put("supersonic_app_user_id", "user");
		return config;
	}

	private void init(Map<String, String> config) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<Integer, IAdsManagerCallback> callbacks = new HashMap<Integer, IAdsManagerCallback>();
		for (final int event : new int[] {1, 3, 4}) {
			events.put(event, new ArrayList<String>());
			callbacks.put(event, new IAdsManagerCallback() {
				@Override
				public void callback(String data) {
					// Data is kept in arrival order for each event.
					events.get(event).add(data);
				}
			});
		}
		ads.init(activity, config, callbacks);
		idle();
	}

	private static void idle() {
		// Advances the main looper's clock by two seconds, running the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private <T extends AdBase> T provider(Class<T> type) {
		for (AdBase provider : ads.m_providers) if (type.isInstance(provider)) return type.cast(provider);
		return null;
	}

	private static RedeemRewardData rewards(double... amounts) {
		List<Reward> rewards = new ArrayList<Reward>();
		for (double amount : amounts) rewards.add(new Reward("id", "gold", amount));
		return new RedeemRewardData(rewards);
	}

	@Test
	public void interstitialBecomesReadyAndShowingItNotifies() {
		init(config());
		assertTrue(ads.hasInterstitial("main"));
		ads.showInterstitial("main", "");
		idle();
		// Showing the interstitial reports the provider name on event 4.
		assertEquals(Arrays.asList("flymob"), events.get(4));
	}

	@Test
	public void destroyWhileAReloadIsPendingDoesNotCrash() {
		init(config());
		ads.showInterstitial("main", "");
		// This runs only the tasks already due, so a delayed reload can still be pending when
		// onDestroy runs; the later two-second idle must not throw.
		shadowOf(Looper.getMainLooper()).idle();
		ads.onDestroy();
		idle();
	}

	@Test
	public void rewardedVideoEndsInEvent3WithJson() {
		init(config());
		assertTrue(ads.hasVideo("main"));
		ads.showVideo("main", "video");
		idle();
		// A finished rewarded video reports JSON on event 3, with amount 0 for Flymob.
		assertEquals(Arrays.asList("{\"provider\":\"flymob\",\"type\":\"video\",\"amount\":0}"), events.get(3));
	}

	@Test
	public void nativeXOfferAndRedeem() {
		init(config());
		NativeXImpl nativeX = provider(NativeXImpl.class);
		assertTrue(nativeX.hasOffer());
		ads.showOffer("main", "");
		// No offer is ready right after one is shown.
		assertFalse(nativeX.hasOffer());
		MonetizationManager.rewardListener.onRedeem(rewards(2.7, 2.7));
		// Two rewards of 2.7 total 5.4 and give 5 points; rounding each one first would give 6 or
		// 4, so the sum is made whole.
		assertEquals(5, ads.getPoints("gold", "main"));
		assertEquals(Arrays.asList("bonus_nativex"), events.get(1));

		idle();
		ads.showOffer("main", "video");
		MonetizationManager.rewardListener.onRedeem(rewards(3));
		assertEquals(3, ads.getPoints("gold", "main"));
		assertEquals(Arrays.asList("{\"provider\":\"nativex\",\"type\":\"video\",\"amount\":3}"), events.get(3));
	}

	@Test
	public void supersonicCreditsAndSpending() {
		init(config());
		MonetizationManager.rewardListener.onRedeem(rewards(5));
		assertTrue(SupersonicFactory.getInstance().offerwallListener.onOfferwallAdCredited(20, 20, true));
		assertEquals(Arrays.asList("bonus_nativex", "supersonic"), events.get(1));
		// 5 NativeX points plus 20 from Supersonic make 25.
		assertEquals(25, ads.getPoints("gold", "main"));
		ads.spendPoints("gold", "7");
		assertEquals(18, ads.getPoints("gold", "main"));
		// Spending 7 of 25 leaves 18 and empties NativeX's 5, so NativeX is spent first and the
		// remaining 2 come from another provider.
		assertEquals(0, provider(NativeXImpl.class).m_points);
	}

	@Test
	public void providerWithoutKeysIsLeftOut() {
		Map<String, String> config = config();
		config.remove("flymob_id_rw");
		init(config);
		assertNull(provider(FlymobImpl.class));
		// Without flymob_id_rw, Flymob is dropped and three providers are left; videos are gone
		// but offers remain.
		assertEquals(3, ads.m_providers.size());
		assertFalse(ads.hasVideo("main"));
		assertTrue(ads.hasOffer("main"));
	}
}
