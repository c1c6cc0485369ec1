package com.prisania.t_calendar.billing.util;

/**
 * One bought product, by its sku.
 */
public class Purchase {
	String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
