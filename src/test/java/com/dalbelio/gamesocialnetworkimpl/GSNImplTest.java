/*
 * Checks GSNImpl's Play Games sign-in, reports and screens under Robolectric. create builds one
 * from the activity, an achievement map and a leaderboard map, with auto-connect on or off, and
 * runs the main-looper tasks that are due so any connect finishes. signIns records every result
 * handed to the shared callback.
 */
package com.dalbelio.gamesocialnetworkimpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GSNImplTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Boolean> signIns = new ArrayList<Boolean>();
	private final IGSNCallback callback = new IGSNCallback() {
		@Override
		public void callback(boolean success) {
			signIns.add(success);
		}
	};

	private GSNImpl create(boolean autoConnect) {
		HashMap<String, String> achievements = new HashMap<String, String>();
		achievements.put("first_win", "CgkAchievement1");
		HashMap<String, String> leaderboards = new HashMap<String, String>();
		leaderboards.put("score", "CgkLeaderboard1");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mMainActivity", activity);
		params.put("mAchievements", achievements);
		params.put("mLeaderboard", leaderboards);
		params.put("mAutoConnect", autoConnect);
		GSNImpl gsn = new GSNImpl();
		assertTrue(gsn.createImpl(params));
		idle();
		return gsn;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void autoConnectSignsIn() {
		assertTrue(create(true).isConnect());
	}

	@Test
	public void connectToGameCenterReportsTheSignIn() {
		GSNImpl gsn = create(false);
		assertFalse(gsn.isConnect());
		gsn.connectToGameCenter(callback);
		idle();
		// connectToGameCenter reports through its callback exactly once.
		assertEquals(List.of(true), signIns);
		assertTrue(gsn.isConnect());
	}

	@Test
	public void signInAskedAgainWhileConnectingSignsInThroughTheNewHelper() {
		GSNImpl gsn = create(false);
		gsn.connectToGameCenter(callback);
		gsn.connectToGameCenter(callback);
		idle();
		// Two requests while the first is connecting still give a single success.
		assertEquals(List.of(true), signIns);
		assertTrue(gsn.isConnect());
	}

	@Test
	public void cancelledResolutionFailsTheSignInAndSetsTheExitFlag() {
		GSNImpl gsn = create(false);
		// The next connect fails; the test then expects the resolution screen to start with 9001,
		// the value of GameHelper.RC_RESOLVE.
		GoogleApiClient.failNextConnect();
		gsn.connectToGameCenter(callback);
		idle();
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// Result code 0, RESULT_CANCELED, fails the sign-in and sets the flag that isLogOut reads.
		gsn.onActivityResult(9001, 0, null);
		assertEquals(List.of(false), signIns);
		assertTrue(gsn.isLogOut());
		// An OK result with 5001, the request code the achievement and leaderboard screens use,
		// clears the flag again.
		gsn.onActivityResult(5001, Activity.RESULT_OK, null);
		assertFalse(gsn.isLogOut());
	}

	@Test
	public void reportsGoToTheMappedIds() {
		GSNImpl gsn = create(true);
		// Cleared so only the two reports are read back.
		ShadowLog.clear();
		gsn.reportAchievement("first_win", 100f);
		gsn.reportScore(1234, "score");
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) sent.add(item.msg);
		// Each key is translated through its map before being sent to Games.
		assertEquals(List.of("unlock CgkAchievement1", "submitScore CgkLeaderboard1 1234"), sent);
	}

	@Test
	public void screensOpenWhenSignedInAndSignInOtherwise() {
		GSNImpl gsn = create(true);
		gsn.showAchievements(callback);
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Both screens are started for result with request code 5001.
		assertEquals(5001, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
		gsn.showLeaderboard("score", callback);
		screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5001, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", screen.intent.getAction());

		GSNImpl signedOut = create(false);
		signedOut.showAchievements(callback);
		idle();
		// Signed out, showAchievements signs in instead, the callback gets true, and no screen
		// opens.
		assertEquals(List.of(true), signIns);
		assertTrue(signedOut.isConnect());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
