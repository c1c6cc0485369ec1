/*
 * Timer task that posts one blink toggle to blinkView's message queue on each tick.
 */
package com.prisania.t_calendar;

import java.util.TimerTask;

class BlinkTask extends TimerTask {
	final TopViewActivity activity;
	
	BlinkTask(TopViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.blinkView.post(new BlinkRunnable(this));
	}
}
