/*
 * Holds what IabHelper's queries found: item details and owned purchases, each keyed by SKU, so a
 * second entry for a SKU replaces the first.
 */
package com.dalbelio.inappimpl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a query found: the owned purchases, and the details of the items asked for.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	/**
	 * Insertion order is kept, so getAllPurchases lists purchases in the order the service
	 * returned them; a replaced entry keeps its first position.
	 */
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public Set<String> getAllSkus() {
		// Returns a live view of the keys, not a copy, unlike getAllPurchases.
		return mSkuMap.keySet();
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
