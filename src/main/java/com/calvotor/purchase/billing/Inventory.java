/*
 * Indexes purchases by sku in insertion order, so getAllOwnedSkus lists them in the order they
 * were added.
 */
package com.calvotor.purchase.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the store holds as owned, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same sku replaces the first.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
