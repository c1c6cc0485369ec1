package com.prisania.t_calendar;

class DelayedShowRunnable implements Runnable {
	final DelayedShowTask task;
	private final boolean show;

	DelayedShowRunnable(DelayedShowTask task, boolean show) {
		this.task = task;
		this.show = show;
	}
  
	@Override
	public void run() {
		// Visibility changes only while TopViewActivity is not running.
		if (!TopViewActivity.monthOpened) task.activity.flipBackground(show);
	}
}
