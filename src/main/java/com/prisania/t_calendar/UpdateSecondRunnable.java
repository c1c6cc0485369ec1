package com.prisania.t_calendar;

/**
 * Calls fillDayCells on the thread of the activity's handler.
 */
class UpdateSecondRunnable implements Runnable {
	final UpdateTask task;

	UpdateSecondRunnable(UpdateTask task) {
		this.task = task;
	}
  
	@Override
	public void run() {
		task.activity.fillDayCells();
	}
}
