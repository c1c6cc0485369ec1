package com.prisania.t_calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The launcher. SplashTimer waits displayDuration ms, or until a touch clears holdOnTouch, then
 * opens TopViewActivity and finishes this screen.
 */
public class SplashScreen extends Activity {
	volatile boolean holdOnTouch = true;
	int displayDuration = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new SplashTimer(this).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			holdOnTouch = false;
		}
		return true;
	}
}
