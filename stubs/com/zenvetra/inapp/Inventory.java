// Stand-in for the in-app billing helper's inventory: the items on sale and those paid for.
package com.zenvetra.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public List<SkuDetails> allSkuDetails() {
		return new ArrayList<SkuDetails>(skuDetails.values());
	}
}
