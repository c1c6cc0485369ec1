package com.prisania.t_calendar;

/**
 * Calls updateDateText on the thread of the activity's handler.
 */
class UpdateFirstRunnable implements Runnable {
	final UpdateTask task;

	UpdateFirstRunnable(UpdateTask task) {
		this.task = task;
	}
  
	@Override
	public void run() {
		task.activity.updateDateText();
	}
}
