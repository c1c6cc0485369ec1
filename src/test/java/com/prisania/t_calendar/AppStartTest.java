/*
 * Starts the app at its launcher under Robolectric and follows the hand-over. A touch cuts the
 * splash wait short, and the test polls for the started activity. It then builds the top screen
 * from that intent and checks its date and clock labels against the current time.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The launcher hands over to the top screen on a touch; the top screen shows the date and the clock. */
	@Test
	public void splashHandsOverToTopScreenShowingDateAndClock() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// ACTION_DOWN clears holdOnTouch, so the timer opens the next screen early instead of
		// after its full displayDuration.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent next = null;
		// At most 300 rounds of 10 ms, about the 3000 ms splash duration; each sleep lets the
		// timer thread run, and each idle runs what it posted to the main looper.
		for (int i = 0; i < 300 && next == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(TopViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Calendar now = Calendar.getInstance();
		ActivityController<TopViewActivity> controller = Robolectric.buildActivity(TopViewActivity.class, next).setup();
		TopViewActivity top = controller.get();
		String date = ((TextView) top.findViewById(R.id.date_label)).getText().toString();
		assertTrue(date, date.contains(String.valueOf(now.get(Calendar.YEAR))) && date.contains(String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
		// The hour label is the 24-hour hour padded to two digits, so 9 o'clock reads "09".
		assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), ((TextView) top.findViewById(R.id.day_clock_date_1)).getText().toString());
		assertEquals(2, ((TextView) top.findViewById(R.id.day_clock_date_2)).getText().length());
		controller.pause();
	}
}
