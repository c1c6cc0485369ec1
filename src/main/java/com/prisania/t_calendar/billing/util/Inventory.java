package com.prisania.t_calendar.billing.util;

import java.util.HashMap;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * The purchase of that sku, or null when it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
