// Stand-in for the in-app billing helper's purchase record.
package com.zenvetra.inapp;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return "";
	}
}
