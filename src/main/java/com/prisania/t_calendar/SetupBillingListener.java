/*
 * Implements the consume-finished callback interface and holds only a reference to the settings
 * activity.
 */
package com.prisania.t_calendar;

import com.prisania.t_calendar.billing.util.OnConsumeFinishedListener;

class SetupBillingListener implements OnConsumeFinishedListener {
	final PhotoSettingAct activity;

	SetupBillingListener(PhotoSettingAct activity) {
		this.activity = activity;
	}
}
