/*
 * Receives the billing result once billing setup has finished, whether it succeeded or failed.
 */
package com.prisania.t_calendar.billing.util;

public interface OnIabSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
