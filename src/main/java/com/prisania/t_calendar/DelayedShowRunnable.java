package com.prisania.t_calendar;

class DelayedShowRunnable implements Runnable {
	final DelayedShowTask task;
	private final boolean forward;

	DelayedShowRunnable(DelayedShowTask task, boolean forward) {
		this.task = task;
		this.forward = forward;
	}
  
	@Override
	public void run() {
		// The photo flips only while the month is closed.
		if (!TopViewActivity.monthOpened) task.activity.flipBackground(forward);
	}
}
