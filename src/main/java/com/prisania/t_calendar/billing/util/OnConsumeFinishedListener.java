package com.prisania.t_calendar.billing.util;

/**
 * Told when a purchase was consumed. Its one callback does nothing unless overridden, as the
 * app's listener declares none.
 */
public interface OnConsumeFinishedListener {
	default void onConsumeFinished(Purchase purchase, IabResult result) {
	}
}
