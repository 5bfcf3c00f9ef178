/*
 * Signs the player into Google Play Games through a GameHelper and uses that connection for
 * achievements and leaderboards. createImpl stores the activity and the two id maps, then Init
 * builds a fresh helper on the UI thread and, when asked, starts sign-in through connectToNet,
 * which lets only one queued sign-in run at a time. The helper's listener reports the outcome once
 * to the callback saved by connectToGameCenter. Each activity result also rewrites a
 * SharedPreferences flag, and that flag can keep connectToGameCenter from starting sign-in when no
 * callback is given.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.utils.GameHelper;

import java.util.HashMap;

public class GSNImpl implements GSNEverything
{
	/**
	 * Preference file and key shared by setExit and isExit; the stored boolean survives restarts
	 * and records whether the last games activity result was a cancelled sign-in resolution or a
	 * reconnect-required screen.
	 */
	private final String SHARED_PREFS_NAME = "GSNImpl_0.2";
	private final String EXITSAVES_FLAG = "ExitSvesFlag_0.2";
	
	/**
	 * Request codes compared in onActivityResult and setExit; the achievements and leaderboard
	 * screens are started with RC_UNUSED, so their results can be told apart from sign-in.
	 */
	final int RC_RESOLVE = 5000;
	final int RC_UNUSED = 5001;
	
	private static final String TAG = "GSNImpl";
	private Activity mMainActivity = null;	
	private IGSNCallback mCallback  = null;
	
	private GameHelper mGameHelper = null;
	
	private void Log(String msg)
	{
		// Logging is disabled.
	}
	
	@Override
	public boolean createImpl(HashMap<String, Object> params)
	{
		// The params map must hold these keys with these types: a wrong type throws
		// ClassCastException, and a missing mAutoConnect makes the Boolean unboxing in the Init
		// call throw NullPointerException.
		mMainActivity = (Activity) params.get("mMainActivity");
		mAchievements = (HashMap<String,String>)params.get("mAchievements");
		mLeaderboard = (HashMap<String,String>)params.get("mLeaderboard");
		Log("Create");
		Init((Boolean)params.get("mAutoConnect"));
		return true;
	}
	

	
	/**
	 * Both outcomes hand the result to the pending mCallback and then clear it, so a callback
	 * given to connectToGameCenter fires at most once and a later sign-in can't reach an earlier
	 * caller.
	 */
	private GameHelper.GameHelperListener mGameHelperListener = new GameHelper.GameHelperListener()
	{
		@Override
		public void onSignInSucceeded()
		{
			Log("onSignInSucceeded");
			try
			{
				Log("mGameHelper.isConnecting() = "+mGameHelper.isConnecting());
				Log("mGameHelper.isSignedIn() = "+mGameHelper.isSignedIn());
				if(mCallback!=null)
					mCallback.callback(true);
				mCallback = null;

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
		}
		
		@Override
		public void onSignInFailed()
		{
			Log("onSignInFailed");
			try
			{
				Log("mGameHelper.isConnecting() = "+mGameHelper.isConnecting());
				Log("mGameHelper.isSignedIn() = "+mGameHelper.isSignedIn());
				if(mCallback!=null)
					mCallback.callback(false);
				mCallback = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * True while no sign-in runnable is queued or running; connectToNet sets it false before
	 * posting, so calls arriving meanwhile are ignored instead of stacking sign-in attempts.
	 */
	boolean isEnd = true;
   private void connectToNet(final boolean reconnect)
   {
	   if(mMainActivity==null)
		   mGameHelper = null;
	   else if(isEnd)
	   {
		   isEnd = false;
		   mMainActivity.runOnUiThread(new Runnable()
		   {
				@Override
				public void run()
				{
					try
					{
						Log("run");
						if (mGameHelper!=null)
						{
							// connectToGameCenter asks for a reconnect only when the helper
							// already reports signed in; otherwise an interactive sign-in is
							// started.
							if(reconnect)
							{
								Log("reconnect");
								mGameHelper.reconnectClient();
							}
							else
							{
								Log("beginUserInitiatedSignIn");
								// A false return rebuilds the helper and starts a fresh
								// user-initiated sign-in through Init(true); the queue is free
								// again first, so that sign-in isn't dropped.
								if(!mGameHelper.beginUserInitiatedSignIn())
								{
									isEnd = true;
									Init(true);
								}
							}
							Log("run-end");
						}
					}
					catch(Exception e)
					{
						Log(e.getMessage());
					}
					// Placed after the try/catch so the gate reopens even when the sign-in call
					// throws; otherwise every later connectToNet would be skipped.
					isEnd = true;
					
				  
				}
		   });
	   }
   }
   
	 /**
	  * Replaces the helper on the UI thread with one that won't connect by itself and attaches the
	  * shared listener; with connectOnStart true it then starts sign-in through connectToNet,
	  * while onActivityResult passes false so the rebuilt helper waits for the next request.
	  */
	 private void Init(final boolean connectOnStart)
	 {
		Log("mMainActivity="+mMainActivity);
				 
		if(mMainActivity!=null)                  
		  mMainActivity.runOnUiThread(new Runnable() 
		  {
			@Override
			public void run() 
			{
				Log("Init-start");
				if(mGameHelper!=null)
					mGameHelper = null;
				mGameHelper = new GameHelper(mMainActivity, 3);
				mGameHelper.setConnectOnStart(false);
				mGameHelper.setup(mGameHelperListener);
				if(connectOnStart)
					connectToNet(false);
				Log("Init-end");
			}
		  });
	 }
	
	@Override
	public boolean isConnect()
	{
		// False when there is no helper or the helper throws, so callers treat those cases as
		// signed out.
		boolean res = false;
		try
		{
			if (mGameHelper!=null)
				res = mGameHelper.isSignedIn();
		}
		catch(Exception e)
		{
			Log(e.getMessage());
		}
		return res;
	}

	
	@Override
	public void onResume(Activity activity)
	{
	}

	/**
	 * Saves the callback first so the listener can answer it, then picks a path: no helper builds
	 * one and signs in, a signed-in helper reconnects, and otherwise sign-in starts unless the
	 * exit flag is set and no callback was given. For example, after the player cancelled the
	 * sign-in resolution, a call with a null callback does nothing, while a call with a callback
	 * still opens sign-in.
	 */
	@Override
	public void connectToGameCenter(IGSNCallback callback)
	{
		mCallback = callback;
		if(mGameHelper==null)
		{
			Init(true);
		}
		else if(isConnect())
		{
			connectToNet(true);
		}
		else
		{
			if(callback!=null||!isExit())
				connectToNet(false);
		}
	}

	@Override
	public void showReward()
	{
	}

	@Override
	public void setVisibleReward(boolean visible, String str)
	{
	}
	
	@Override
	public void onStart(Activity activity)
	{
		try
		{
			// The activity reference is refreshed before forwarding, so later UI posts and
			// preference reads use the current activity.
			mMainActivity = activity;
			if(mGameHelper!=null)
				mGameHelper.onStart(mMainActivity);
		}
		catch(Exception e)
		{
			Log(e.getMessage());
		}

	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onDestroy()
	{
		try
		{
			
			// Stops and drops the helper; the next connectToGameCenter sees null and builds a new
			// one through Init(true).
			if(mGameHelper!=null)
				mGameHelper.onStop();
			mGameHelper = null;
		}
		catch(Exception e)
		{
			Log(e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		try
		{
			Log("requestCode="+requestCode +"   responseCode=" + responseCode +"  mGameHelper=" + mGameHelper);
			// Runs before the helper check so the exit flag is rewritten for every result, with or
			// without a helper.
			setExit(requestCode, responseCode);
			if(mGameHelper!=null)
			{
				mGameHelper.onActivityResult(requestCode, responseCode, intent);
				// A reconnect-required result from anything but RC_RESOLVE rebuilds the helper
				// without starting sign-in.
				if(requestCode!= RC_RESOLVE&&responseCode==GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				{
					Init(false);
				}
			}
		}
		catch(Exception e)
		{
			Log(e.getMessage());
		}
	}

	@Override
	public String getAchivement()
	{
		return null;
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public boolean isLogOut()
	{
		return isExit();
	}
	
	/**
	 * Every call overwrites the flag, so any other result writes false. For example, RC_UNUSED
	 * with RESULT_RECONNECT_REQUIRED stores true, and a later RESULT_OK under the same code clears
	 * it.
	 */
	private void setExit(int requestCode, int responseCode)
	{
		if(mMainActivity!=null)
		{
			boolean exit = false;
			// The flag is set when a games screen opened with RC_UNUSED returns
			// reconnect-required, or when GameHelper's sign-in resolution is cancelled.
			if(requestCode == RC_UNUSED && responseCode==GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				exit = true;
			else if(requestCode == GameHelper.RC_RESOLVE&&responseCode == Activity.RESULT_CANCELED)
				exit = true;
			Log("exit = "+exit);
			SharedPreferences.Editor editor = mMainActivity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(EXITSAVES_FLAG, exit);
			editor.commit();
		}
	}
	
	/**
	 * Returns false without an activity or before the flag was ever written.
	 */
	private boolean isExit()
	{
		if(mMainActivity!=null)
		{
			SharedPreferences preferences = mMainActivity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			return preferences.getBoolean(EXITSAVES_FLAG, false);
		}
		return false;
	}
	
	private GoogleApiClient getApiClient()
	{
		return mGameHelper.getApiClient();
	}
	
	@Override
	public void reportAchievement (String achievementId, float percentComplete)
	{
		if(isConnect())
		{
			try
			{
				// The game's achievement key is mapped to the platform id through mAchievements;
				// percentComplete isn't read, so any report unlocks the achievement outright.
				Games.Achievements.unlock(getApiClient(), mAchievements.get(achievementId));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
			
	}

	@Override
	public void showAchievements(IGSNCallback callback)
	{
		Log("showAchievements");
		// When not signed in, the callback goes to connectToGameCenter, so the caller hears the
		// sign-in outcome rather than anything about the screen.
		if(isConnect())
		{
			Log("showAchievements: connected");
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
		}
		else
		{
			Log("showAchievements: NOT connected");
			connectToGameCenter (callback);
		}
		Log("showAchievements-END");
	}
	
	@Override
	public void reportScore (long score, String leaderboardId)
	{
		if(isConnect())
		{
			// Without sign-in or a leaderboard map the score is dropped without notice.
			if(mLeaderboard!=null)
			{
				try
				{
					Games.Leaderboards.submitScore(getApiClient(),mLeaderboard.get(leaderboardId),score);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void showLeaderboard(String leaderboardID, IGSNCallback callback)
	{
		if(isConnect())
		{
			try
			{
				// leaderboardID isn't read: the screen lists all leaderboards, and its result
				// returns through onActivityResult under RC_UNUSED.
				mMainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			connectToGameCenter (callback);
	}
	
	
	private HashMap<String,String> mAchievements = null;
	private HashMap<String,String> mLeaderboard = null;
}
