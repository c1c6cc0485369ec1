package com.prisania.t_calendar;

/**
 * Runs updateClock on the thread of the handler it was posted to.
 */
class ActivityRefreshRunnable implements Runnable {
	final ActivityRefreshTask task;

	ActivityRefreshRunnable(ActivityRefreshTask task) {
		this.task = task;
	}
  
	@Override
	public void run() {
		task.activity.updateClock();
	}
}
