package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Contract of a game social network plug-in: sign-in, achievements and leaderboards. The lifecycle
 * methods mirror the hosting Activity's callbacks.
 */
public interface GSNEverything {

	/**
	 * ExampleActivity passes the activity, achievement and leaderboard id maps by name, and an
	 * auto-connect flag.
	 */
	boolean createImpl(HashMap<String, Object> params);

	boolean isConnect();

	void onResume(Activity activity);

	void connectToGameCenter(IGSNCallback callback);

	void showReward();

	void setVisibleReward(boolean visible, String str);

	void onStart(Activity activity);

	void onPause();

	void onDestroy();

	/**
	 * ExampleActivity passes here only the results its billing plug-in did not claim.
	 */
	void onActivityResult(int requestCode, int responseCode, Intent intent);

	String getAchivement();

	String getUserId();

	boolean isLogOut();

	void reportAchievement(String achievementId, float percentComplete);

	void showAchievements(IGSNCallback callback);

	void reportScore(long score, String leaderboardId);

	void showLeaderboard(String leaderboardID, IGSNCallback callback);
}
