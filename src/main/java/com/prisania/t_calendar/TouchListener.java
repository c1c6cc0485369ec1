/*
 * Callback interface that receives a raw touch event.
 */
package com.prisania.t_calendar;

import android.view.MotionEvent;

public interface TouchListener {
	public void onTouchEvent(MotionEvent event);
}
