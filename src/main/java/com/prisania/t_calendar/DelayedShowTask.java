package com.prisania.t_calendar;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {
	final TopViewActivity activity;
	private final boolean forward;

	DelayedShowTask(TopViewActivity activity, boolean forward) {
		this.activity = activity;
		this.forward = forward;
	}

	/**
	 * Posts only while a photoFlipTimer is set; otherwise the tick does nothing.
	 */
	@Override
	public void run() {
		// Post the flip.
		if (activity.photoFlipTimer != null) activity.handler.post(new DelayedShowRunnable(this, forward));
	}
}
