/*
 * Stand-in for Google Play Games services (a sign-in service, not to be had here): only the members
 * that the project calls. Unlocks and scores are logged under the tag "Games" with what they got; the
 * screens are intents that name them.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	private static final String TAG = "Games";

	public static final Api API = new Api("Games.API");

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			// The client is unchecked; Play Games throws when it is unconnected.
			Log.i(TAG, "unlock " + id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}
}
