package com.prisania.t_calendar.billing.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Google Play in-app billing helper, which needs the Play store. It answers as
 * for a user who bought nothing: setup succeeds, the inventory holds no purchase, and every
 * purchase attempt fails. A test that needs a buyer subclasses it and overrides queryInventory()
 * or launchPurchaseFlow.
 */
public class BillingHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = 6;

	public BillingHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), queryInventory());
	}

	/**
	 * The purchases owned: none.
	 */
	protected Inventory queryInventory() {
		return new Inventory();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onPurchaseFinished(new IabResult(RESULT_ERROR, "Purchase failed: billing is unavailable."), null);
	}

	public void dispose() {
	}
}
