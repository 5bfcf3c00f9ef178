/*
 * Stand-in for the OfferToro offer wall SDK (an ad service, not served here): only the members that
 * com.dalbelio.ads.OfferToroImpl calls. It keeps the keys that the wall is opened with.
 */
package com.offertoro.sdk;

public class OfferToroSettings {
	private static final OfferToroSettings sInstance = new OfferToroSettings();

	public String appId;
	public String secretKey;
	public String pubId;
	public String userId;

	public static OfferToroSettings getInstance() {
		return sInstance;
	}

	public void configInit(String appId, String secretKey, String pubId, String userId) {
		this.appId = appId;
		this.secretKey = secretKey;
		this.pubId = pubId;
		this.userId = userId;
	}
}
