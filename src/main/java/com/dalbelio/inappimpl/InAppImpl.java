/*
 * Sells and restores Google Play in-app products through an IabHelper and reports each outcome to
 * the caller as a HashMap. onCreate builds the helper and starts its asynchronous setup, whose
 * success turns on isInAppEnabled. Each public billing call posts to the UI thread, wraps the
 * caller's opaque value and callback in an OperationInfo, and gives the helper a listener that
 * builds the result map and returns it through doCallback. Purchase results count as successful
 * only when check verifies their RSA signature against the configured public key; httpSubmit is a
 * separate static GET helper.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.dalbelio.inappimpl.util.IabHelper;
import com.dalbelio.inappimpl.util.IabResult;
import com.dalbelio.inappimpl.util.Inventory;
import com.dalbelio.inappimpl.util.Purchase;
import com.dalbelio.inappimpl.util.SkuDetails;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class InAppImpl extends IInApp
{

	private static final String TAG = InAppImpl.class.getSimpleName();

	/**
	 * Distinct bit values naming HTTP methods; httpSubmit switches on OFX_HTTP_GET, so its
	 * requests use GET.
	 */
	private static final int OFX_HTTP_GET = 0x0001;
	private static final int OFX_HTTP_POST = 0x0002;
	private static final int OFX_HTTP_HEAD = 0x0004;
	private static final int OFX_HTTP_PUT = 0x0008;
	private static final int OFX_HTTP_DELETE = 0x0010;

	/**
	 * Largest number of product ids sent in one inventory query; GetInventory splits longer lists
	 * into batches of this size.
	 */
	private static final int MAX_SKU_LIST_SIZE = 20;

	// The helper object
	IabHelper mHelper;

	private Activity mMainActivity = null;
	private boolean mAvailable = false;
	private int mActivityCode = 10002;
	private final String mPublicKey;

	/**
	 * Returns 1 when the signature verifies over the UTF-8 bytes of data with SHA1withRSA and the
	 * Base64 X.509 public key, and 0 for a mismatch, any null input, an empty key or any exception
	 * such as bad Base64.
	 */
	int check(final String data, final String signature) {
		if (data == null || signature == null || mPublicKey == null || mPublicKey.length() == 0) {
			return 0;
		}
		try {
			final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			final PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			final Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Accepts a price string only if it contains a digit from 1 to 9, so a price made only of
	 * zeros, such as "0,00", is left out of the list while "0,99" is kept.
	 */
	private boolean validInApp(String in) {
		for (int i = 1; i <= 9; ++i) {
			if (in.contains(String.valueOf(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the link, reads the whole body into memory and returns it as a string in the platform
	 * default charset. Any exception, such as a malformed URL or a failed connection, yields an
	 * empty string, and the connection is disconnected whenever one was opened.
	 */
	public static String httpSubmit(final String link) {
		String ret = "";
		HttpURLConnection connection = null;
		try {
			final URL fullUrl = new URL(link);
			connection = (HttpURLConnection) fullUrl.openConnection();
			String request = null;
			switch (OFX_HTTP_GET) {
				case OFX_HTTP_GET: {
					request = "GET";
					break;
				}
				case OFX_HTTP_POST: {
					request = "POST";
					break;
				}
				case OFX_HTTP_HEAD: {
					request = "HEAD";
					break;
				}
				case OFX_HTTP_PUT: {
					request = "PUT";
					break;
				}
				case OFX_HTTP_DELETE: {
					request = "DELETE";
					break;
				}
				default: {
					break;
				}
			}
			connection.setRequestMethod(request);
			connection.setConnectTimeout(4000);

			int content;
			ByteArrayOutputStream bos = null;

			byte[] arr = null;
			String what = "";

			try {
				byte[] buffer = new byte[1024];
				bos = new ByteArrayOutputStream();

				InputStream is = connection.getInputStream();
				while ((content = is.read(buffer)) != -1) {
					bos.write(buffer, 0, content);
				}

				bos.flush();
				bos.close();

				is = connection.getInputStream();
				is.close();

				arr = bos.toByteArray();
				what = bos.toString();
			} catch (final SocketException exception) {
				exception.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			// A read failure leaves arr null and the body empty, yet the response code is still
			// requested and logged.
			if (arr == null)
				what = "";

			int code = connection.getResponseCode();
			Log.e(TAG, "NETWORK: code is " + code);

			ret = what;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (connection != null) {
			connection.disconnect();
		}
		return ret;
	}

	public InAppImpl(final Activity activity, final String publicKey, final int requestCode) {
		mMainActivity = activity;
		mPublicKey = publicKey;
		mActivityCode = requestCode;

		// Above Gingerbread the calling thread's StrictMode policy permits everything, so blocking
		// network or disk work on that thread, such as httpSubmit, isn't rejected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	@Override
	public void onCreate() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(mMainActivity, mPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(final IabResult result) {
				// Only a successful setup marks billing available; on failure isInAppEnabled stays
				// false.
				if (result.isSuccess()) {
					mAvailable = true;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Clears availability and disposes the helper; onCreate must run again before billing
		// calls can use it.
		mAvailable = false;
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onNewIntent(final Intent intent) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean isInAppEnabled() {
		return mAvailable;
	}

	@Override
	public boolean hasNonConsumableInApps() {
		return true;
	}

	@Override
	public void retrievePriceList(final List<String> listName, final long opaque, final InAppCallback callback) {
		// Exceptions while starting the query are only printed, so in that case the callback is
		// not called.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					new GetInventory(listName, new OperationInfo(opaque, callback)).performRequest();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void buyInApp(final String name, final long opaque, final InAppCallback callback) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final OperationInfo info = new OperationInfo(opaque, callback);
				try {
					// The flow is started under getRequestCode so its activity result can be
					// routed back through handleActivityResult; a launch failure answers the
					// callback at once through doFail.
					mHelper.launchPurchaseFlow(mMainActivity, name, getRequestCode(), new PurchaseFinished(info));
				} catch (Exception ex) {
					ex.printStackTrace();
					info.doFail(ex);
				}
			}
		});
	}

	@Override
	public void retrievePurchases(final long opaque, final InAppCallback callback) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mHelper.queryInventoryAsync(new InventoryFinished(new OperationInfo(opaque, callback)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Collects prices for a product list in batches and builds a JSON object string mapping each
	 * product id to its price, for example {"coins":"0.99 €"}.
	 */
	private class GetInventory implements IabHelper.QueryInventoryFinishedListener {
		private final StringBuffer result = new StringBuffer();
		private int offset = 0;
		private boolean isFinal = false;
		private final List<String> data;
		private final OperationInfo info;

		public GetInventory(final List<String> data, final OperationInfo info) {
			this.data = data;
			this.info = info;
			result.append("{");
		}

		public void performRequest() {

			// Each call takes the next batch from offset and advances offset by the batch size.
			// For 45 ids: offset 0 sends 0-19, offset 20 sends 20-39, offset 40 sends 40-44 as the
			// final batch. An empty list is sent once as a final empty batch.
			isFinal = (data.size() - offset) <= MAX_SKU_LIST_SIZE;
			final List<String> newList = isFinal ? data.subList(offset, data.size()) : data.subList(offset, offset + MAX_SKU_LIST_SIZE);
			offset += MAX_SKU_LIST_SIZE;
			mHelper.queryInventoryAsync(true, newList, this);
		}

		// Get results
		@Override
		public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
			if (!result.isFailure()) {
				// Get skus details only (not with purchases info)
				final Set<String> keys = inv.getAllSkus();
				final Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					final String key = iterator.next();
					final SkuDetails item = inv.getSkuDetails(key);
					String price = item.getPrice();
					// Products with no price or without a nonzero digit are skipped; commas become
					// dots, so "1,99 €" is stored as "1.99 €". The length check against 1 avoids a
					// separator right after the opening brace.
					if (price != null && price.length() > 0 && validInApp(price)) {
						price = price.replace(',', '.');
						if (this.result.length() > 1) {
							this.result.append(",");
						}
						this.result.append("\"" + key + "\":\"" + price + "\"");
					}
				}

				// Only the final batch closes the object and calls back under the prices key;
				// earlier batches chain the next query. A failed query stops the chain and the
				// callback is not called.
				if (isFinal) {
					this.result.append("}");
					final HashMap<String, Object> args = new HashMap<String, Object>();
					args.put("prices", this.result.toString());
					Log.e(TAG, result.toString());
					info.doCallback(args);
				} else {
					performRequest();
				}
			}
		}
	}

	private class PurchaseFinished implements IabHelper.OnIabPurchaseFinishedListener {
		private final OperationInfo info;

		public PurchaseFinished(final OperationInfo info) {
			this.info = info;
		}

		// Our Purchase Listener
		@Override
		public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
			// Already-owned and both cancel codes get fixed messages; a successful result whose
			// signature fails check becomes "license error".
			boolean success = true;
			String errorMsg = "";
			if (result.isFailure()) {
				success = false;
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					errorMsg = "already_owned";
				} else if ((result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
						|| (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)) {
					errorMsg = "inapp_user_cancelled";
				} else {
					errorMsg = result.getMessage();
				}
			} else {
				final String data = purchase.getOriginalJson();
				final String signature = purchase.getSignature();
				if (check(data, signature) != 1) {
					success = false;
					errorMsg = "license error";
				}
			}

			// The receipt is a JSON object holding the original purchase data under Data and its
			// signature under Sig; it's sent only when success is true, while inAppId is filled
			// whenever a purchase object came back.
			String receipt = "";
			String inAppId = "";
			if (purchase != null)
				try {
					inAppId = purchase.getSku();
					JSONObject jsonInfo = new JSONObject();
					jsonInfo.put("Data", purchase.getOriginalJson());
					jsonInfo.put("Sig", purchase.getSignature());
					receipt = jsonInfo.toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			final HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("receiptString", (success) ? receipt : "");
			args.put("success", success);
			args.put("errorMsg", errorMsg);
			args.put("inAppId", inAppId);
			Log.e(TAG, args.toString());
			info.doCallback(args);
		}
	}

	private class InventoryFinished implements IabHelper.QueryInventoryFinishedListener {
		private final OperationInfo info;

		public InventoryFinished(final OperationInfo info) {
			this.info = info;
		}

		// Listener that's called when we finish querying the items we own
		@Override
		public void onQueryInventoryFinished(final IabResult requestResult, final Inventory inventory) {
			// A failed query produces no callback. On success each owned purchase that passes
			// check is listed by product id and purchase token, giving a string like [ {
			// "name":"coins","receipt":"token" } ], or "[  ]" when none qualify.
			if (requestResult.isFailure()) {
			} else {
				String items = "";
				final List<Purchase> purchases = inventory.getAllPurchases();

				for (Purchase p : purchases) {
					if (check(p.getOriginalJson(), p.getSignature()) != 1)
						continue;
					if (items.length() > 0)
						items = items + ", ";
					items = items + "{ \"name\":" + "\"" + p.getSku() + "\"," + "\"receipt\":" + "\"" + p.getToken() + "\" }";
				}
				items = "[ " + items + " ]";
				final HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("items", items);
				Log.e(TAG, args.toString());
				info.doCallback(args);
			}
		}
	}

	@Override
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Delegates to the helper created in onCreate; purchase flows started with getRequestCode
		// finish only when the host passes its activity results here.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getRequestCode() {
		return mActivityCode;
	}

	@Override
	public void setDefaultBuyInAppCallback(final InAppCallback callback) {
		// Drop
	}

	@Override
	public void setSplashCallback(final InAppCallbackBool callback) {
		// Drop
	}

	@Override
	public boolean hasExternalExitDialog() {
		return false;
	}

	@Override
	public void showExternalExitDialog(final Runnable onConfirmExit, final Runnable onCancelExit) {
		// Not supported
	}

	@Override
	public String getBonusForInApp(final String inappName) {

		return "";
	}

	@Override
	public void consumeInApp(final String name, final long opaque, final InAppCallback callback) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final OperationInfo info = new OperationInfo(opaque, callback);
				try {
					// Consumes the product by id; a failure to start goes to doFail right away.
					mHelper.consumeAsync(name, new ConsumeFinished(info));
				} catch (Exception ex) {
					ex.printStackTrace();
					info.doFail(ex);
				}
			}
		});
	}

	private class ConsumeFinished implements IabHelper.OnConsumeFinishedListener {
		private final OperationInfo info;

		public ConsumeFinished(final OperationInfo info) {
			this.info = info;
		}

		@Override
		public void onConsumeFinished(final Purchase purchase, final IabResult result) {
			boolean success = true;
			String errorMsg = "";

			if (result.isFailure()) {
				success = false;
				errorMsg = result.getMessage();
			}

			// The signature check runs on the returned purchase even when the result failed, and
			// its "license error" message then replaces the helper's message.
			if (check(purchase.getOriginalJson(), purchase.getSignature()) != 1) {
				success = false;
				errorMsg = "license error";
			}
			final HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("success", success);
			args.put("errorMsg", errorMsg);
			Log.e(TAG, args.toString());
			
			info.doCallback(args);
		}
	}

	/**
	 * Carries one request's opaque value and callback to the listener that finishes it.
	 */
	private final class OperationInfo {
		public final long mOpaque;
		public final InAppCallback mCallback;

		public OperationInfo(final long opaque, final InAppCallback callback) {
			mOpaque = opaque;
			mCallback = callback;
		}

		public void doCallback(final HashMap<String, Object> args) {
			try {
				// Adds the caller's opaque value so the caller can match the answer to its
				// request; callback exceptions are printed, not thrown.
				args.put("opaque", mOpaque);
				mCallback.callback(args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Reports a failure to start an operation with only success false and the exception's
		 * message; no opaque value is added.
		 */
		public void doFail(final Exception ex) {
			try {
				final HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("success", false);
				args.put("errorMsg", ex.getLocalizedMessage());
				mCallback.callback(args);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}
}
