package com.prisania.t_calendar;

import android.view.MotionEvent;

/**
 * Forwards every touch event unchanged to the activity.
 */
class MonthTouchListener implements TouchListener {
	final MonthAct activity;

	MonthTouchListener(MonthAct activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		activity.handleTouch(event);
	}
}
