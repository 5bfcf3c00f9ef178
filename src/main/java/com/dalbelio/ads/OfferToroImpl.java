/*
 * Configures the OfferToro offer wall from four resource values and opens the wall activity when
 * asked. The values are stored in static fields and passed to the SDK's shared settings, so each
 * new instance overwrites what earlier ones set. hasOffer always returns true.
 */
package com.dalbelio.ads;

import android.app.Activity;

import com.dalbelio.iad.IAdsManager;
import com.offertoro.sdk.OfferToroSettings;
import com.offertoro.sdk.ui.activity.OfferToroWallActivity;

import java.util.Map;

public class OfferToroImpl extends AdBase {

	private static final String TAG = "OfferToroImpl";
	// The data you provide
	public static String YOUR_PUB_ID = "PUB_ID_PLACEHOLDER";
	public static String YOUR_APP_ID = "APP_ID_PLACEHOLDER";
	public static String YOUR_SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
	/**
	 * Public static fields hold the last configured values across all instances.
	 */
	public static String YOUR_USER_ID = "";

	public OfferToroImpl(Activity context, IAdsManager listener,
			Map<String, String> resources) {

		super(context, listener, TAG);

		String app_id = resources.get("offertoro_app_id");
		String user_id = resources.get("offertoro_app_user_id");
		String secret_key = resources.get("offertoro_secret_key");
		String pub_id = resources.get("offertoro_pub_id");

		// All four values are required; a missing one throws Error before any field is changed.
		if (!valid(app_id) || !valid(user_id) || !valid(secret_key)
				|| !valid(pub_id))
			throw new Error("OfferToro fail Keys");

		YOUR_USER_ID = user_id;
		YOUR_PUB_ID = pub_id;
		YOUR_APP_ID = app_id;
		YOUR_SECRET_KEY = secret_key;

		OfferToroSettings.getInstance().configInit(YOUR_APP_ID,
				YOUR_SECRET_KEY, YOUR_PUB_ID, YOUR_USER_ID);
	}

	@Override
	public boolean hasOffer() {
		return true;
	}

	@Override
	public void showOffer() {
		OfferToroWallActivity.start(m_context);
	}

}
