package com.dalbelio.gamesocialnetworkeverything;

/**
 * Receives whether a sign-in to the game social network succeeded.
 */
public interface IGSNCallback {

	/**
	 * Also passed to showAchievements and showLeaderboard in GSNEverything.
	 */
	void callback(boolean success);
}
