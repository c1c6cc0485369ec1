package com.prisania.t_calendar;

import java.util.TimerTask;

/**
 * Each tick posts updateDateText and fillDayCells to the activity's handler.
 */
class UpdateTask extends TimerTask {
	final TopViewActivity activity;
	
	UpdateTask(TopViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new UpdateFirstRunnable(this));
		activity.handler.post(new UpdateSecondRunnable(this));
	}
}
