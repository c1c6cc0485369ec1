/*
 * After billing setup succeeds, and while the activity still has a billing helper, it starts an
 * asynchronous inventory query. The result goes to the activity's consumeListener.
 */
package com.prisania.t_calendar;

import com.prisania.t_calendar.billing.util.IabResult;
import com.prisania.t_calendar.billing.util.OnIabSetupFinishedListener;

class ConsumeFinishedListener implements OnIabSetupFinishedListener {
	final PhotoSettingAct activity;

	ConsumeFinishedListener(PhotoSettingAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(IabResult result) {
		if (result.isSuccess() && activity.billingHelper != null) {
		    activity.billingHelper.queryInventoryAsync(activity.consumeListener);
        }
	}
}
