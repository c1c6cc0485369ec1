/*
 * Flips the activity's blinkVisible flag and sets blinkView to match. Each run alternates between
 * visible and invisible.
 */
package com.prisania.t_calendar;

import android.view.View;

class BlinkRunnable implements Runnable {
	final BlinkTask task;

	BlinkRunnable(BlinkTask task) {
		this.task = task;
	}
  
	@Override
	public void run() {
		task.activity.blinkVisible = !task.activity.blinkVisible;
		if (task.activity.blinkVisible) task.activity.blinkView.setVisibility(View.VISIBLE);
		else task.activity.blinkView.setVisibility(View.INVISIBLE);
	}
}
