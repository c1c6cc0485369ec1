/*
 * Timer task that moves each tick onto the activity's handler, so the clock refresh runs on that
 * handler's thread.
 */
package com.prisania.t_calendar;

import java.util.TimerTask;

class ActivityRefreshTask extends TimerTask {
	final TopViewActivity activity;
	
	ActivityRefreshTask(TopViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new ActivityRefreshRunnable(this));
	}
}
