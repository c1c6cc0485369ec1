/*
 * Waits out the splash duration in 10 ms steps, then finishes the splash screen and opens
 * TopViewActivity.
 */
package com.prisania.t_calendar;

import android.content.Intent;

class SplashTimer extends Thread {
	final SplashScreen splashScreen;
	
	SplashTimer(SplashScreen splashScreen) {
		this.splashScreen = splashScreen;
	}
	
	@Override
	public void run() {
		try {
			int ellapsedTime = 0;
			// The wait ends early once holdOnTouch turns false. The recheck after sleeping skips
			// counting that final step.
			while (splashScreen.holdOnTouch && ellapsedTime < splashScreen.displayDuration) {
				sleep(10);
				if (splashScreen.holdOnTouch) ellapsedTime += 10;
			}
		} catch(InterruptedException e) {
		} finally {
			// Runs after a timeout, an early exit or an interrupt alike.
			splashScreen.finish();
			Intent topViewIntent = new Intent(splashScreen.getApplicationContext(), TopViewActivity.class);
			splashScreen.startActivity(topViewIntent);
		}
	}
}
