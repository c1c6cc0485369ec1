/*
 * Receives the inventory result for the settings activity.
 */
package com.prisania.t_calendar;

import android.util.Log;

import com.prisania.t_calendar.billing.util.IabResult;
import com.prisania.t_calendar.billing.util.Inventory;
import com.prisania.t_calendar.billing.util.Purchase;
import com.prisania.t_calendar.billing.util.QueryInventoryFinishedListener;

class InventoryListener implements QueryInventoryFinishedListener {
	final PhotoSettingAct activity;

	InventoryListener(PhotoSettingAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("billingKeepTre", "Query inventory finished.");
        // Nothing happens once billingHelper is null.
        if (activity.billingHelper == null) return;
        // On failure it only logs; the UI update calls below are skipped.
        if (result.isFailure()) {
            Log.e("billingKeepTre", " Failed to query inventory: " + result);
        } else {
        	Log.d("billingKeepTre", "Query inventory was successful.");
        	// Passes the inventory's purchase for each product key to handlePurchase. After the
        	// loop it refreshes billing state and calls onLoginStateChanged(false).
        	for (int i = 0; i < activity.products.length; i++) {
        		Purchase purchase = inventory.getPurchase(activity.products[i].key);
        		activity.handlePurchase(purchase);
        	}
            activity.onBillingUpdate();
            activity.onLoginStateChanged(false);
            Log.d("billingKeepTre", "Initial inventory query finished; enabling main UI.");
        }
    }
}
