// Stand-in for the in-app billing helper's item details: one item on sale.
package com.zenvetra.inapp;

public class SkuDetails {
	private final String type;
	private final String sku;
	private final String title;
	private final String price;
	private final String description;

	SkuDetails(String type, String sku, String title, String price, String description) {
		this.type = type;
		this.sku = sku;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
