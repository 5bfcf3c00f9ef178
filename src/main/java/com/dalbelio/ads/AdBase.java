package com.dalbelio.ads;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad providers. Each keeps its own points balance; the ad kinds it does not override are
 * never ready, and showing them or a lifecycle call does nothing.
 */
public abstract class AdBase {

	static final boolean DEBUG = false;
	static final boolean tested_ID = false;

	protected final Activity m_context;
	protected final IAdsManager m_listener;
	private final String m_tag;

	/** Points balance of this provider. */
	int m_points = 0;
	/** Tag the current show was asked for with, set by AdsManager. */
	String m_showTag = null;

	public AdBase(Activity context, IAdsManager listener, String tag) {
		m_context = context;
		m_listener = listener;
		m_tag = tag;
	}

	protected void log(String msg) {
		Log.i(m_tag, msg);
	}

	/**
	 * Both null and "" count as not set.
	 */
	protected boolean valid(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * For example ("X", "video", 10) gives {"provider":"X","type":"video","amount":10}.
	 */
	protected String makeJSON(String provider, String type, int amount) {
		try {
			return new JSONObject().put("provider", provider).put("type", type).put("amount", amount).toString();
		} catch (JSONException e) {
			// A String and an int can't make put fail, so this is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A negative amount takes points away; AdsManager.spendPoints uses it that way.
	 */
	protected void addPoints_(int points) {
		m_points += points;
	}

	protected void spendPoints_() {
		// Zeroes the whole balance, whatever it was.
		m_points = 0;
	}

	protected boolean isBonusVideoHint() {
		// True only when the current show was asked for with the tag "video".
		return "video".equals(m_showTag);
	}

	public boolean hasInterstitial() {
		return false;
	}

	public void showInterstitial() {
	}

	public boolean hasVideo() {
		return false;
	}

	public void showVideo() {
	}

	public boolean hasOffer() {
		return false;
	}

	public void showOffer() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
