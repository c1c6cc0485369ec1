/*
 * Handles the outcome of a purchase flow for the settings activity.
 */
package com.prisania.t_calendar;

import android.util.Log;

import com.prisania.t_calendar.billing.util.IabResult;
import com.prisania.t_calendar.billing.util.OnIabPurchaseFinishedListener;
import com.prisania.t_calendar.billing.util.Purchase;

class PurchaseListener implements OnIabPurchaseFinishedListener {
	final PhotoSettingAct activity;

	PurchaseListener(PhotoSettingAct activity) {
		this.activity = activity;
	}

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("billingKeepTre", "Purchase finished: " + result + ", purchase: " + purchase);
        // Does nothing once the billing helper is null.
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {
            Log.d("billingKeepTre", "Error purchasing: " + result);
            // A failed purchase and a failed validity check both end with
            // onLoginStateChanged(false).
            activity.onLoginStateChanged(false);
            return;
        }
        if (!activity.isPurchaseValid(purchase)) {
            Log.d("billingKeepTre", "Error purchasing. Authenticity verification failed.");
            activity.onLoginStateChanged(false);
            return;
        }
        // Only a successful purchase that passes isPurchaseValid reaches handlePurchase.
        activity.handlePurchase(purchase);
        Log.d("billingKeepTre", "Purchase successful.");
        Log.d("billingKeepTre", "Purchase is month. Starting month consumption.");
    }
}
