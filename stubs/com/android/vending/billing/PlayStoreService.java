/*
 * Stand-in for the Play Store's billing service (a billing service, not to be had here): a Service
 * whose onBind serves IInAppBillingService from a catalogue of sku to price that the host fills. It
 * answers unpaid: a buy is cancelled, unless a test's own call has handed it a private key with
 * setPurchaseKey. Then the buy goes through, its purchase data is signed with that key (SHA1withRSA,
 * Base64), and the item is owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreService extends Service {
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	/** Sku to price, as the store shows it. */
	public final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	/** Owned sku to its purchase data, signature and token. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private PrivateKey mPurchaseKey;
	private int mOrders;

	public void setPurchaseKey(PrivateKey key) {
		mPurchaseKey = key;
	}

	private static Bundle answer(int response) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", response);
		return bundle;
	}

	private String sign(String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mPurchaseKey);
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					if (catalogue.containsKey(sku)) {
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue.get(sku)).toString());
					}
				}
			} catch (JSONException e) {
				return answer(DEVELOPER_ERROR);
			}
			Bundle bundle = answer(OK);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			if (mPurchaseKey == null) {
				return answer(USER_CANCELED);
			}
			if (mOwned.containsKey(sku)) {
				return answer(ITEM_ALREADY_OWNED);
			}
			try {
				String token = packageName + "." + sku + "." + (++mOrders);
				String data = new JSONObject().put("packageName", packageName).put("productId", sku)
						.put("purchaseToken", token).put("developerPayload", developerPayload).toString();
				String signature = sign(data);
				// The sku is owned once the buy intent is made, before anything launches it; the
				// Play Store owns it only after the user finishes the buy.
				mOwned.put(sku, new String[] {data, signature, token});
				Intent result = new Intent("com.android.vending.billing.PURCHASE");
				result.putExtra("RESPONSE_CODE", OK);
				result.putExtra("INAPP_PURCHASE_DATA", data);
				result.putExtra("INAPP_DATA_SIGNATURE", signature);
				Bundle bundle = answer(OK);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreService.this, mOrders, result,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				return bundle;
			} catch (Exception e) {
				return answer(DEVELOPER_ERROR);
			}
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			// One page of every owned item, whatever the type; the Play Store filters by type.
			for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
				data.add(owned.getValue()[0]);
				signatures.add(owned.getValue()[1]);
			}
			Bundle bundle = answer(OK);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
				if (owned.getValue()[2].equals(purchaseToken)) {
					mOwned.remove(owned.getKey());
					return OK;
				}
			}
			return ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
