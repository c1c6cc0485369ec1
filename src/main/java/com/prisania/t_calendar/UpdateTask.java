package com.prisania.t_calendar;

import java.util.TimerTask;

/**
 * Each tick posts updateFirst and updateSecond to their own separate handlers.
 */
class UpdateTask extends TimerTask {
	final TopViewActivity activity;
	
	UpdateTask(TopViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.firstUpdateHandler.post(new UpdateFirstRunnable(this));
		activity.secondUpdateHandler.post(new UpdateSecondRunnable(this));
	}
}
