/*
 * Receives the billing result and the owned Inventory when an inventory query ends.
 */
package com.prisania.t_calendar.billing.util;

public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
