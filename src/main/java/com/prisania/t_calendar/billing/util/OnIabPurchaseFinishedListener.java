/*
 * Receives the billing result and the bought Purchase when a purchase flow ends.
 */
package com.prisania.t_calendar.billing.util;

public interface OnIabPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
