/*
 * Declares the operations of a billing plug-in: hooks for the hosting Activity's lifecycle, status
 * queries, asynchronous requests for prices, purchases, consumption and the owned list, and hooks
 * for an external exit dialog, a splash callback and per-item bonuses.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

/**
 * Contract of an in-app billing plug-in. The lifecycle methods mirror the hosting Activity's callbacks;
 * results go back as HashMaps to InAppCallback with the caller's opaque value.
 */
public abstract class IInApp {

	public abstract void onCreate();

	public abstract void onDestroy();

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onNewIntent(Intent intent);

	public abstract void onPause();

	public abstract boolean isInAppEnabled();

	public abstract boolean hasNonConsumableInApps();

	public abstract void retrievePriceList(List<String> listName, long opaque, InAppCallback callback);

	public abstract void buyInApp(String name, long opaque, InAppCallback callback);

	public abstract void retrievePurchases(long opaque, InAppCallback callback);

	/**
	 * In InAppTest the store's answer to a buy comes back through here with getRequestCode(), and
	 * true is expected.
	 */
	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract int getRequestCode();

	public abstract void setDefaultBuyInAppCallback(InAppCallback callback);

	public abstract void setSplashCallback(InAppCallbackBool callback);

	public abstract boolean hasExternalExitDialog();

	public abstract void showExternalExitDialog(Runnable onConfirmExit, Runnable onCancelExit);

	public abstract String getBonusForInApp(String inappName);

	public abstract void consumeInApp(String name, long opaque, InAppCallback callback);
}
