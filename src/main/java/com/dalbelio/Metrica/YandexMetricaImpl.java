/*
 * Sends analytics to Yandex Metrica. init activates the SDK with the application id and the
 * Context from a map. Event reports purchases as "buyInApp" with a JSON-style string. onResume and
 * onPause forward activity lifecycle calls. Log does nothing.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.content.Context;

import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;

public class YandexMetricaImpl extends AnalyticsEverething {
	@SuppressWarnings("unused")
	private static final String TAG = "Metrica";
	
	private void Log(String mes) {
	}

	public void init(HashMap<String, Object> data) {
		
		String apiKey = (String) data.get("applicationID");
		Context context = (Context) data.get("Context");
		YandexMetrica.activate(context, apiKey);
	}
	
	/**
	 * Returns false only for a null event; any other event returns true even when nothing is
	 * reported.
	 */
	public boolean Event(Events event, HashMap<String, String> value) {
		boolean isAttempted = true;
		if (event == null) {
			isAttempted = false;
		} else {
			switch (event) {
				case EVENT_BUY_INAPP:
					if (value.containsKey("InAppName")) {
						String inappName = value.get("InAppName").toLowerCase();
						// A missing price becomes 0; a non-numeric one makes parseFloat throw.
						float inappPrice = (value.get("InAppPrice") == null) ? 0 : Float.parseFloat(value.get("InAppPrice"));
						String currency = value.get("InAppCurrency");

						isAttempted = true;
						// Built by concatenation; price 1.99 gives "InAppPrice":"1.99", and a null
						// currency appears as the text null.
						String sendData = "{\"InAppName\":\"" + inappName +
                                     "\", " + "\"InAppPrice\":\"" + inappPrice + "\",\"InAppCurrency\":\"" + currency + "\"}";
						YandexMetrica.reportEvent("buyInApp", sendData);
					}
					break;
			}
		}		

		return isAttempted;
	}

	@Override
	public void onResume(Activity activity) {
		Log("onResume");
		YandexMetrica.onResumeActivity(activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log("onPause");
		YandexMetrica.onPauseActivity(activity);
	}
}
