package com.prisania.t_calendar;

/**
 * Calls updateSecond on the thread of secondUpdateHandler.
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
