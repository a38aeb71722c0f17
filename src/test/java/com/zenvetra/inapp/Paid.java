package com.zenvetra.inapp;

/** Test-only: marks items as paid in the billing stand-in, which the app itself can never do. */
public class Paid {
	public static void set(String sku) {
		IabHelper.paidSkus.add(sku);
	}

	public static void clear() {
		IabHelper.paidSkus.clear();
	}
}
