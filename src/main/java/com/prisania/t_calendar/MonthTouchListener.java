package com.prisania.t_calendar;

import android.view.MotionEvent;

/**
 * Forwards every touch event unchanged to the monthAct.
 */
class MonthTouchListener implements TouchListener {
	final MonthAct monthAct;

	MonthTouchListener(MonthAct monthAct) {
		this.monthAct = monthAct;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		monthAct.handleTouch(event);
	}
}
