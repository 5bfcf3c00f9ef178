/*
 * Sends game analytics to the GameAnalytics SDK. init reads the keys and user id from a map,
 * starts the SDK, sets the build from the app's version name and fills a price table. The Event
 * overloads then send design events or purchase business events, with purchase prices taken from
 * that table. The lifecycle overrides forward to GAPlatform only on old API levels.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("NullableProblems")
public class GameAnalyticsImpl extends AnalyticsEverething {
	@SuppressWarnings("unused")
	private static final String TAG = "GameAnalytics";
	
	/**
	 * Lower-case product name to USD price, filled only by init; before init, or for an unknown
	 * name, a purchase is reported at price 0.
	 */
	HashMap <String, Float> prices = new HashMap<String, Float> ();
	
	@SuppressWarnings("unused")
	private void Log(String mes) {
        Log.e("GameAnalytics", mes);
	}
	
	public void init(Activity activity, HashMap<String, Object> data) {
		String gameKey = (String) data.get("GameAnalyticsGameKey");
		String secretKey = (String) data.get("GameAnalyticsSecretKey");
		String UDID = (String) data.get("UDID");
		
		GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
	    GameAnalytics.configureUserId(UDID);
		// If the package lookup fails, the build is simply left unconfigured.
		try {
			String build;
			build = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			if (!build.isEmpty()) {
				GameAnalytics.configureBuild(build);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	    prices.put("inappstarterkit", 3.99f);
	    prices.put("mana_unlimited", 99.99f);
	    prices.put("noads", 1.99f);
	    prices.put("mana1000", 3.99f);
	    prices.put("mana3000", 9.99f);
	    prices.put("mana10000", 24.99f);
	    prices.put("mana30000", 49.99f);
	    prices.put("unlock", 1.99f);
	}
	
	/**
	 * Returns false for a null or empty name or when the SDK call throws; a null value sends the
	 * event under "DalbeLio:Events:<name>" instead of "DalbeLio:<name>:<value>".
	 */
	public boolean Event(String name, String value) {
		boolean isAttempted = false;
		if (name != null && name.length() != 0) {
			try {
				String ret;
				if (value != null) {
					ret = "DalbeLio:" + name + ":" + value;
				} else {
					ret = "DalbeLio:Events:" + name;
				}
				
				GameAnalytics.addDesignEventWithEventId(ret);
				isAttempted = true;
			} catch (Exception e) {
			}
		}		
		return isAttempted;
	}
	
	/**
	 * Returns true only for EVENT_BUY_INAPP when the map has InAppName; any other case sends
	 * nothing and returns false.
	 */
	public boolean Event(Events event, HashMap<String, String> value) {
		boolean isAttempted = true;
		
		if (event.equals(Events.EVENT_BUY_INAPP) && value.containsKey("InAppName")) {
			String name = value.get("InAppName").toLowerCase();
			String purchaseData = value.get("PurchaseData");
			String dataSignature = value.get("DataSignature");
			
			float price = 0;
	     	if (prices.containsKey(name.toLowerCase())) {
			    price = prices.get(name.toLowerCase());
			}
			// For example, 3.99 gives 399 cents; the cast truncates rather than rounds.
			int amountInCents = (int)(price * 100);
			
			// If the purchase data can't be parsed, the in-app name is reported instead of the product id
			try {
				JSONObject json = new JSONObject(purchaseData);
				name = json.getString("productId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reported in USD cents under cart "InApp", with the raw purchase data and signature
			// passed as a google_play receipt.
			GameAnalytics.addBusinessEventWithCurrency("USD", amountInCents, "InApp", name, "shop_money", purchaseData, "google_play", dataSignature);
		} else isAttempted = false;

		return isAttempted;
	}
	
	@Override
	public void onResume(Activity activity) {
		// Only API levels below 14 (ICE_CREAM_SANDWICH) forward this to the SDK; newer ones skip
		// it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GAPlatform.onActivityResumed(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GAPlatform.onActivityPaused(activity);
		}
	}
	@Override
	public void onStop(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GAPlatform.onActivityStopped(activity);
		}
	}
}
