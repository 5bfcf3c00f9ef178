/*
 * Stand-in for the OfferToro offer wall SDK (see com.offertoro.sdk.OfferToroSettings): the wall's own
 * activity, which shows no offers.
 */
package com.offertoro.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;

public class OfferToroWallActivity extends Activity {
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, OfferToroWallActivity.class));
	}
}
