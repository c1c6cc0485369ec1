package com.prisania.t_calendar;

/**
 * Calls updateFirst on the thread of firstUpdateHandler.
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
