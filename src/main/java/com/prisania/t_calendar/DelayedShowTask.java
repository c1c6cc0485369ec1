package com.prisania.t_calendar;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {
	final TopViewActivity activity;
	private final boolean show;

	DelayedShowTask(TopViewActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	/**
	 * Posts only while a pendingTask is set; otherwise the tick does nothing.
	 */
	@Override
	public void run() {
		// Post the show task.
		if (activity.weatherTimer != null) activity.handler.post(new DelayedShowRunnable(this, show));
	}
}
