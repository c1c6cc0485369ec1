/*
 * Checks the top screen's clock, date line, mini month, photo flipping, month view, menu, help and
 * theme by building TopViewActivity under Robolectric and running its timer tasks and looper by
 * hand. Every test starts the activity through start, which pauses any earlier controller first;
 * the @After method pauses the last one and resets the static monthOpened flag, because static
 * state in TopViewActivity, BackgroundImages and AlarmSettings outlives each activity. addHolidays
 * puts all-day events into the registered calendar provider, and colorOf reads the colour span
 * over one part of a styled text.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** The top screen's jobs, run through TopViewActivity started as the splash screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {
	private ActivityController<TopViewActivity> controller;

	@Before
	public void registerCalendar() {
		// Registered before each test because TopViewActivity reads calendars as it is created.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
	}

	/** Pausing cancels the screen's timers, so none runs on into a later screen. */
	@After
	public void pause() {
		// Null until the first start in a test.
		if (controller != null) controller.pause();
		// Static, so it would otherwise carry an open month into the next test.
		TopViewActivity.monthOpened = false;
	}

	private TopViewActivity start(Intent intent, boolean shown) {
		// Pausing the previous activity stops its timers before a second one is built in the same
		// test.
		pause();
		controller = Robolectric.buildActivity(TopViewActivity.class,
				intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), TopViewActivity.class));
		// True runs setup, which also makes the window visible and lays it out; false stops after
		// resume, without visible, so the views are never measured.
		return shown ? controller.setup().get() : controller.create().start().postCreate(null).resume().get();
	}

	/** A holiday calendar as Android's calendar holds it (name with 祝日, read access 200) with all-day events. */
	private static void addHolidays(Calendar... days) {
		ContentValues cal = new ContentValues();
		cal.put("name", "日本の祝日");
		cal.put("calendar_access_level", 200);
		cal.put("account_type", "com.google");
		// The returned Uri ends in the new calendar's id, which each event takes as calendar_id.
		Uri calendar = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(CalendarUris.calendarsUri()), cal);
		for (Calendar day : days) {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// clear() drops the time of day, so each date becomes its midnight in UTC, the way
			// all-day events are stored.
			utc.clear();
			utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			ContentValues ev = new ContentValues();
			ev.put("calendar_id", calendar.getLastPathSegment());
			ev.put("title", "Test Day");
			ev.put("dtstart", utc.getTimeInMillis());
			// Ends 86400000 ms, one full day, after its start.
			ev.put("dtend", utc.getTimeInMillis() + 86400000L);
			ev.put("allDay", 1);
			ev.put("eventTimezone", "UTC");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(CalendarUris.eventsUri()), ev);
		}
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static int colorOf(TextView view, String part) {
		// The date line must be styled text; a plain String would fail this cast.
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(part);
		assertTrue(text + " lacks " + part, at >= 0);
		// Takes the first ForegroundColorSpan covering the part; a part with no span throws
		// instead of returning a colour.
		return text.getSpans(at, at + part.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	/** The minute tick sets hour and minute; the 500 ms timer blinks the colon. */
	@Test
	public void clockFollowsTimeAndColonBlinks() throws Exception {
		TopViewActivity top = start(null, true);
		TextView hour = top.findViewById(R.id.day_clock_date_1), minute = top.findViewById(R.id.day_clock_date_2);
		// Cleared so that only the refresh task can have written them back.
		hour.setText("");
		minute.setText("");
		// Runs the minute tick directly instead of waiting for it; at 9:05 the texts read 09 and
		// 05.
		new ActivityRefreshTask(top).run();
		ShadowLooper.idleMainLooper();
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), hour.getText() + ":" + minute.getText());

		HashSet<Integer> seen = new HashSet<Integer>();
		// 25 samples 50 ms apart span about 1.25 s, more than two 500 ms blink periods, so both
		// states should be seen.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			seen.add(top.findViewById(R.id.clock_colon).getVisibility());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);
	}

	/**
	 * Today's date and weekday, the weekday red on a holiday whose name shows at the layout's size;
	 * with syncHolidays off no name and the weekday's own colour; the midnight tick redraws date line and mini month.
	 */
	@Test
	public void dateLineShowsTodayAndHolidayAndRedrawsAtMidnight() {
		addHolidays(Calendar.getInstance());
		// not laid out: under Robolectric's legacy graphics AutoResizeTextView cannot measure its text
		TopViewActivity top = start(null, false);
		TextView holiday = top.findViewById(R.id.holiday_name), date = top.findViewById(R.id.date_label);
		assertEquals("Test Day", holiday.getText().toString());
		assertEquals(View.VISIBLE, holiday.getVisibility());
		// 15 sp converted to pixels with the display metrics, compared within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, top.getResources().getDisplayMetrics()), holiday.getTextSize(), 0.01);
		// Today is a holiday here, so the weekday is red whatever day it is.
		assertEquals(0xFFFF0000, colorOf(date, DateFormats.formatTodayWeekday()));
		assertEquals(0xFF101010, colorOf(date, DateFormats.formatTodayDate()));

		TextView cell = top.findViewById(R.id.day_0_6);
		String line = date.getText().toString(), day = cell.getText().toString();
		// The date line and a mini-month cell are spoiled so that the midnight task is seen to
		// rebuild both.
		date.setText("");
		cell.setText("x");
		new UpdateTask(top).run();
		ShadowLooper.idleMainLooper();
		assertEquals(line, date.getText().toString());
		assertEquals(day, cell.getText().toString());

		// Holiday sync off takes effect on the next start, which reads the preference again.
		top.getSharedPreferences("setup", 0).edit().putInt("sync_holiday", 0).commit();
		top = start(null, false);
		assertEquals("", ((TextView) top.findViewById(R.id.holiday_name)).getText().toString());
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Without a holiday the weekday keeps its own colour: red on Sunday, blue on Saturday,
		// near-black otherwise.
		assertEquals(dow == Calendar.SUNDAY ? 0xFFFF0000 : dow == Calendar.SATURDAY ? 0xFF0000FF : 0xFF101010,
				colorOf((TextView) top.findViewById(R.id.date_label), DateFormats.formatTodayWeekday()));
	}

	/** The mini month holds this month's days, Sundays and holidays red, Saturdays blue, today highlighted. */
	@Test
	public void miniMonthColoursWeekendsHolidaysAndToday() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) day.add(Calendar.DAY_OF_MONTH, 1);
		int holiday = day.get(Calendar.DAY_OF_MONTH);
		addHolidays(day);
		TopViewActivity top = start(null, true);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		day.set(Calendar.DAY_OF_MONTH, 1);
		// first is the column of day 1, with Sunday as column 0; a month starting on Tuesday gives
		// first 2, so cell 2 shows 1.
		int first = day.get(Calendar.DAY_OF_WEEK) - 1, last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			// Cells are named day_row_column over 6 rows of 7, so i / 7 is the row and i % 7 the
			// column.
			TextView cell = top.findViewById(top.getResources().getIdentifier("day_" + i / 7 + "_" + i % 7, "id", top.getPackageName()));
			int d = i - first + 1;
			assertEquals(d >= 1 && d <= last ? String.valueOf(d) : "", cell.getText().toString());
			// Only today's cell has the translucent 0x30000000 background; every other cell is
			// expected to have colour 0.
			assertEquals(d == today ? 0x30000000 : 0, ((ColorDrawable) cell.getBackground()).getColor());
			if (d < 1 || d > last) continue;
			// Column 0 is Sunday and column 6 Saturday; the holiday takes Sunday's red.
			int expected = i % 7 == 0 || d == holiday ? R.color.sunday_red : i % 7 == 6 ? R.color.saturday_blue : R.color.default_black;
			assertEquals("day " + d, color(expected), cell.getCurrentTextColor());
		}
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up 20 ms apart at y 100; equal from and to values make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * A swipe left shows the next photo of R.array.photo, a swipe right the previous one, a tap changes
	 * nothing; with photo_change 0 the 10 s tick moves on while the month is closed, with 1 the chosen photo stays.
	 */
	@Test
	public void photosFlipBySwipeAndByTimer() {
		TopViewActivity top = start(null, true);
		List<String> photos = Arrays.asList(top.getResources().getStringArray(R.array.photo));
		View photo = top.findViewById(R.id.photo);
		int shown = photos.indexOf(BackgroundImages.currentName);
		// Wraps to the first photo after the last.
		String next = photos.get((shown + 1) % photos.size());
		swipe(photo, 300, 50);
		assertEquals(next, BackgroundImages.currentName);
		// The same bitmap object must be on pictureB, not just an equal one.
		assertSame(BackgroundImages.currentBitmap, ((BitmapDrawable) ((ImageView) top.findViewById(R.id.pictureB)).getBackground()).getBitmap());
		swipe(photo, 50, 300);
		assertEquals(photos.get(shown), BackgroundImages.currentName);
		swipe(photo, 100, 100);
		assertEquals(photos.get(shown), BackgroundImages.currentName);

		// With photo_change at its default the flip timer exists; the tick is then run by hand.
		assertTrue(top.photoFlipTimer != null);
		ShadowLooper.idleMainLooper();
		// With the month closed, the tick moves on from the photo the swipes returned to.
		new DelayedShowTask(top, true).run();
		ShadowLooper.idleMainLooper();
		assertEquals(next, BackgroundImages.currentName);
		// With the month open, the same tick must leave the photo alone.
		TopViewActivity.monthOpened = true;
		new DelayedShowTask(top, true).run();
		ShadowLooper.idleMainLooper();
		assertEquals(next, BackgroundImages.currentName);

		// photo_change 1 with a chosen top photo must show that photo on the next start and create
		// no flip timer.
		top.getSharedPreferences("setup", 0).edit().putInt("photo_change", 1).putString("photo_top", "d5.jpg").commit();
		top = start(null, true);
		assertEquals("d5.jpg", BackgroundImages.currentName);
		assertTrue(top.photoFlipTimer == null);
	}

	/**
	 * The calendar and month buttons open the month on today; Back closes it, Back again leaves;
	 * a reminder's intDay opens it (on that day when it comes to the running screen); refresh 1 reloads.
	 */
	@Test
	public void monthOpensClosesAndFollowsIntentsAndResults() throws Exception {
		TopViewActivity top = start(null, true);
		View month = top.findViewById(R.id.calendar_content);
		// The calendar button and the clock's date view both open the month.
		for (int id : new int[] { R.id.calendar_button, R.id.day_clock_date_3 }) {
			top.findViewById(id).performClick();
			assertTrue(month.getVisibility() == View.VISIBLE && TopViewActivity.monthOpened);
			// The selected day is compared as year * 10000 + month * 100 + day.
			assertEquals(DateFormats.todayAsInt(), selectedDay(top));
			top.onBackPressed();
			assertEquals(View.GONE, month.getVisibility());
			assertFalse(TopViewActivity.monthOpened || top.isFinishing());
		}
		// With the month already closed, Back finishes the activity.
		top.onBackPressed();
		assertTrue(top.isFinishing());

		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		// Key of the 15th of next month, built the same way as selectedDay.
		int key = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + 15;
		Intent reminder = new Intent(top, TopViewActivity.class).putExtra("intDay", key);
		// NEW_TASK with CLEAR_TOP starts a fresh activity, which must open the month on the key's
		// day.
		top = start(reminder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), true);
		assertTrue(top.findViewById(R.id.calendar_content).getVisibility() == View.VISIBLE && TopViewActivity.monthOpened);
		assertEquals(key, selectedDay(top));
		// SINGLE_TOP delivers the reminder to the running activity through onNewIntent, which must
		// keep the month on that day.
		controller.newIntent(reminder.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals(key, selectedDay(top));

		ContentValues cal = new ContentValues();
		cal.put("name", "added");
		// A new calendar in the provider, which the reload requested with refresh 1 is expected to
		// pick up.
		top.getContentResolver().insert(Uri.parse(CalendarUris.calendarsUri()), cal);
		int calendars = AlarmSettings.syncManager.getAccounts().size();
		shadowOf(top).clickMenuItem(1);
		// refresh 1 in the result asks for a reload; the count is then polled for up to 500 × 10
		// ms.
		shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("refresh", 1));
		for (int i = 0; i < 500 && AlarmSettings.syncManager.getAccounts().size() == calendars; i++) Thread.sleep(10);
		assertEquals(calendars + 1, AlarmSettings.syncManager.getAccounts().size());
	}

	private static int selectedDay(TopViewActivity top) {
		Calendar c = Calendar.getInstance();
		// Reads the selected date of the month shown in the MonthAct fragment.
		c.setTime(((MonthAct) top.getSupportFragmentManager().findFragmentById(R.id.calendar_content)).getCurrentMonth().getSelectedDate());
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Each menu item starts its screen with its request code, and the screen opens with that intent. */
	@Test
	@SuppressWarnings("unchecked")
	public void menuItemsStartTheirScreens() {
		TopViewActivity top = start(null, true);
		Class<?>[] screens = { ScRegAct.class, BlogRegAct.class, ScListAct.class, PhotoSettingAct.class };
		// Request codes pair with the screens by index, for menu items 0 to 3.
		int[] requests = { 101, 111, 102, 202 };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(top).clickMenuItem(i);
			IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(requests[i], started.requestCode);
			// Each screen is built from the started intent and must not finish at once.
			assertFalse(Robolectric.buildActivity((Class<? extends Activity>) screens[i], started.intent).setup().get().isFinishing());
		}
	}

	/** The help item opens HelpMainAct, titled by help_menu_title, with the help text in a scrolling view. */
	@Test
	public void helpShowsHelpText() {
		TopViewActivity top = start(null, true);
		// Menu item 4 is help.
		shadowOf(top).clickMenuItem(4);
		HelpMainAct help = Robolectric.buildActivity(HelpMainAct.class, shadowOf(top).getNextStartedActivity()).setup().get();
		assertEquals(top.getString(R.string.help_menu_title), help.getTitle().toString());
		TextView text = help.findViewById(R.id.help_text);
		assertEquals(top.getString(R.string.help_text), text.getText().toString());
		assertTrue(text.getParent() instanceof ScrollView);
	}

	/** onResume applies the chosen theme to the three pinned views and the title's colour. */
	@Test
	public void themeAppliedOnResume() {
		// The theme is stored for the whole application, so finally sets it back to 0 to keep it
		// from reaching later tests.
		ThemeManager.setTheme(RuntimeEnvironment.getApplication(), 2);
		try {
			TopViewActivity top = start(null, true);
			assertEquals(R.drawable.upsidedown_calendar_small, shadowOf(top.findViewById(R.id.top_header).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.theme_back_2, shadowOf(top.findViewById(R.id.top_back).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.upsidedown_gradient_line2_green, shadowOf(top.findViewById(R.id.top_divider).getBackground()).getCreatedFromResId());
			assertEquals(color(R.color.upsidedown_green), ((TextView) top.findViewById(R.id.calender_title)).getCurrentTextColor());
		} finally {
			ThemeManager.setTheme(RuntimeEnvironment.getApplication(), 0);
		}
	}
}
