package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/** The schedule list (ScListAct) as started from the top screen's menu (item 2, request 102). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

	ContentResolver resolver;
	long calendarId;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Most events go into this calendar; the holiday test adds a second one.
		calendarId = calendar("Private", 700);
	}

	@After
	public void syncOn() {
		// The flag is static and outlives the test instance, so a test that leaves it at 0 would
		// otherwise change the tests after it.
		AlarmSettings.syncEnabled = 1;
	}

	long calendar(String name, int access) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("calendar_displayName", name);
		v.put("calendar_access_level", access);
		// The provider returns the new row's URI, whose last segment is its id.
		return Long.parseLong(resolver.insert(Uri.parse(CalendarUris.calendarsUri()), v).getLastPathSegment());
	}

	/** Today plus offset days, at that hour (local time). */
	static long day(int offset, int hour) {
		// Time fields are cleared before the days are added, so day(-12, 9) is 09:00 twelve days
		// ago.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	long event(long calendar, String title, long start, long end, int allDay, String rrule) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", calendar);
		v.put("title", title);
		v.put("dtstart", start);
		v.put("allDay", allDay);
		v.put("rrule", rrule);
		// Single events get dtend as end milliseconds; repeating ones get a duration in seconds
		// instead, for example "P3600S" for one hour.
		v.put(rrule == null ? "dtend" : "duration", rrule == null ? String.valueOf(end) : "P" + (end - start) / 1000 + "S");
		return Long.parseLong(resolver.insert(Uri.parse(CalendarUris.eventsUri()), v).getLastPathSegment());
	}

	void diary(String title, long time) {
		ContentValues v = new ContentValues();
		v.put("st_date", time);
		v.put("title", title);
		v.put("memo", "memo");
		// Diary rows go to the app's own authority under /blog, timed by st_date.
		resolver.insert(Uri.parse("content://" + RuntimeEnvironment.getApplication().getString(R.string.authority) + "/blog"), v);
	}

	/** Opens the list from the top screen's menu and lets its first load finish. */
	ScListAct open() throws Exception {
		// the menu is used by touch, which leaves the screens in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		TopViewActivity top = Robolectric.buildActivity(TopViewActivity.class).setup().get();
		// Menu item 2 must start the list for result with request code 102, checked before the
		// list is built from that intent.
		shadowOf(top).clickMenuItem(2);
		IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		ScListAct list = Robolectric.buildActivity(ScListAct.class, started.intent).setup().get();
		settle();
		return list;
	}

	/** Runs what is posted, waits for the loads it starts (each pauses a second) and builds their rows. */
	static void settle() throws Exception {
		ShadowLooper.idleMainLooper();
		// Sleeps at least once so that a task started by the idle above is already running when
		// the threads are checked.
		do {
			Thread.sleep(200);
		} while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.toString(t.getStackTrace()).contains("ReloadTask")));
		// The second idle runs what the finished loads posted back, so the adapter holds their
		// rows.
		ShadowLooper.idleMainLooper();
	}

	/** Each row's title, with "#" in front of a day's header row. */
	static ArrayList<String> rows(ScListAct list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			View v = list.adapter.getView(i, null, list.listView);
			String title = ((TextView) v.findViewById(R.id.todaySubject)).getText().toString();
			// A row counts as a day's header when its flyHoliday view is visible.
			rows.add((v.findViewById(R.id.flyHoliday).getVisibility() == View.VISIBLE ? "#" : "") + title);
		}
		return rows;
	}

	/** A finger drag from the list's bottom towards its top, as a user scrolls down. */
	static void dragUp(ScListAct list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Starts 5 px above the bottom and moves 200 px per step for 40 steps, 8000 px in all,
		// idling between steps so the list scrolls as it goes.
		int x = list.listView.getWidth() / 2, y = list.listView.getHeight() - 5;
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 200, 0));
			ShadowLooper.idleMainLooper();
		}
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 8000, 0));
		settle();
	}

	static int colorOf(View row, String part) {
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.todayInfo)).getText();
		int at = text.toString().indexOf(part);
		// Takes the first colour span at the first character of part, so part must appear in the
		// info text.
		return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	/** Today's midnight moved by months, less days. */
	static long monthsAhead(int months, int lessDays) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day(0, 0));
		c.add(Calendar.MONTH, months);
		// Negative lessDays moves later: monthsAhead(2, -10) is ten days after the date two months
		// ahead, and monthsAhead(2, 1) the day before it.
		return c.getTimeInMillis() - lessDays * 86400000L;
	}

	@Test
	public void listsDaysWithHeadersAndOpensAtToday() throws Exception {
		// Starts at 1, so the Saturday found lies after today and its rows follow today's.
		int sat = 1;
		while (DateFormats.getWeekdayOf(day(sat, 0)) != Calendar.SATURDAY) {
			sat++;
		}
		long holidays = calendar("日本の祝日", 200);
		// Ten daily occurrences from twelve days ago to three days ago, which fill rows 0 to 9.
		event(calendarId, "Past", day(-12, 9), day(-12, 10), 0, "FREQ=DAILY;COUNT=10");
		event(calendarId, "Now", day(0, 8), day(0, 9), 0, null);
		event(calendarId, "Shop", day(sat, 10), day(sat, 11), 0, null);
		diary("Diary", day(sat, 12));
		event(calendarId, "Mass", day(sat + 1, 10), day(sat + 1, 11), 0, null);
		// Adds the zone offset to local midnight, so the all-day event starts at midnight UTC of
		// that date.
		long holidayStart = day(sat + 2, 0) + TimeZone.getDefault().getOffset(day(sat + 2, 0));
		// Spans two days, so it gives two rows, and its second row becomes sat+3's header; that is
		// why Later shows no "#" below.
		event(holidays, "Founding Day", holidayStart, holidayStart + 2 * 86400000, 1, null);
		event(calendarId, "Later", day(sat + 3, 9), day(sat + 3, 10), 0, "FREQ=DAILY;COUNT=10");

		ScListAct list = open();
		ArrayList<String> rows = rows(list);
		// 26 rows: 10 Past, Now, Shop, Diary, Mass, two Founding Day and 10 Later.
		assertEquals(26, rows.size());
		assertEquals(Arrays.asList("#Past", "#Now", "#Shop", "Diary", "#Mass", "#Founding Day", "#Founding Day", "Later"), rows.subList(9, 17));
		// Adapter positions 11, 13 and 14 are the header rows of Shop, Mass and the holiday's
		// first day.
		View saturday = list.adapter.getView(11, null, list.listView);
		View sunday = list.adapter.getView(13, null, list.listView);
		View holiday = list.adapter.getView(14, null, list.listView);
		// Saturday's weekday is blue and Sunday's and the holiday's red, as ARGB ints.
		assertEquals(0xFF0000FF, colorOf(saturday, DateFormats.formatWeekday(day(sat, 0))));
		assertEquals(0xFFFF0000, colorOf(sunday, DateFormats.formatWeekday(day(sat + 1, 0))));
		assertEquals(0xFFFF0000, colorOf(holiday, DateFormats.formatWeekday(day(sat + 2, 0))));
		assertEquals("Founding Day", ((TextView) holiday.findViewById(R.id.todayName)).getText().toString());
		// the two-day holiday's first row names its last day
		String span = ((TextView) holiday.findViewById(R.id.todayText)).getText().toString();
		// The end is a full-width tilde, the last day's month and day, then " )".
		assertTrue(span, span.endsWith("\uFF5E" + DateFormats.formatMonthDay(new Date(day(sat + 3, 0))) + " )"));
		assertEquals("", ((TextView) sunday.findViewById(R.id.todayName)).getText().toString());
		// opens at today's header row (position 0 is the list's "load before" row)
		assertEquals(11, list.listView.getFirstVisiblePosition());
	}

	@Test
	public void scrollToBottomLoadsNextTwoMonths() throws Exception {
		event(calendarId, "Daily", day(0, 9), day(0, 10), 0, "FREQ=DAILY;COUNT=20");
		event(calendarId, "Far", monthsAhead(2, -10) + 9 * 3600000, monthsAhead(2, -10) + 10 * 3600000, 0, null);
		ScListAct list = open();
		String next = RuntimeEnvironment.getApplication().getString(R.string.load_schedule_next);
		// The footer names the day before two months ahead, where the first load ends; the header
		// names two months back.
		assertEquals(String.format(next, DateFormats.formatDateTime(monthsAhead(2, 1))), list.footerText.getText().toString());
		assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.load_schedule_previous),
				DateFormats.formatDateTime(monthsAhead(-2, 0))), list.headerText.getText().toString());
		assertEquals(20, rows(list).size());

		String before = list.headerText.getText().toString();
		// Scrolling to the end loads the next two months, so Far becomes row 20 and the footer
		// moves to four months ahead, while the header stays unchanged.
		dragUp(list);
		ArrayList<String> rows = rows(list);
		assertEquals(before, list.headerText.getText().toString());
		assertEquals(21, rows.size());
		assertEquals("#Far", rows.get(20));
		assertEquals(String.format(next, DateFormats.formatDateTime(monthsAhead(4, 1))), list.footerText.getText().toString());
	}

	@Test
	public void providerChangesReloadTheList() throws Exception {
		event(calendarId, "Daily", day(0, 9), day(0, 10), 0, "FREQ=DAILY;COUNT=20");
		event(calendarId, "Far", monthsAhead(2, -10) + 9 * 3600000, monthsAhead(2, -10) + 10 * 3600000, 0, null);
		ScListAct list = open();
		// Extra at 07:00 tomorrow heads its day, so tomorrow's Daily row loses its "#".
		event(calendarId, "Extra", day(1, 7), day(1, 8), 0, null);
		settle();
		assertEquals("#Daily", rows(list).get(0));
		assertEquals("#Extra", rows(list).get(1));
		assertEquals(21, rows(list).size());

		// with sync off a change only marks the list stale; the next load reloads the whole range with it
		AlarmSettings.syncEnabled = 0;
		diary("Note", day(0, 12));
		settle();
		// With sync off the new diary row is not shown yet; only the next load, here the drag,
		// brings it in with the whole range: 20 Daily, Note, Extra and Far make 23.
		assertEquals(21, rows(list).size());
		dragUp(list);
		ArrayList<String> rows = rows(list);
		assertEquals(Arrays.asList("#Daily", "Note", "#Extra"), rows.subList(0, 3));
		assertEquals(23, rows.size());
		assertEquals("#Far", rows.get(22));
	}

	@Test
	public void tapsOpenDetailScreensAndResultsReload() throws Exception {
		long meet = event(calendarId, "Meet", day(0, 10), day(0, 11), 0, null);
		diary("Walk", day(0, 12));
		event(calendarId, "Daily", day(1, 9), day(1, 10), 0, "FREQ=DAILY;COUNT=20");
		ScListAct list = open();
		// Index 0 of rows is list position 1, because position 0 is the "load before" row; the
		// clicks below use list positions.
		assertEquals(Arrays.asList("#Meet", "Walk", "#Daily"), rows(list).subList(0, 3));

		shadowOf(list.listView).performItemClick(1);
		IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ScDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(101, detail.requestCode);
		assertEquals("Meet", ((EventItem) detail.intent.getSerializableExtra("event")).title);
		// Building the detail screen from the intent shows it starts with the passed item.
		Robolectric.buildActivity(ScDetail.class, detail.intent).setup();

		shadowOf(list.listView).performItemClick(2);
		IntentForResult blog = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BlogDetailAct.class.getName(), blog.intent.getComponent().getClassName());
		assertEquals(111, blog.requestCode);
		assertEquals("Walk", ((DiaryEntry) blog.intent.getSerializableExtra("blog")).getTitle());
		Robolectric.buildActivity(BlogDetailAct.class, blog.intent).setup();

		// results reload the list: with sync on through the change seen, with sync off on the result itself
		resolver.delete(Uri.parse(CalendarUris.eventsUri() + "/" + meet), null, null);
		// With sync on the deletion itself triggers the reload, leaving Walk and 20 Daily rows, 21
		// in all.
		shadowOf(list).receiveResult(detail.intent, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals(Arrays.asList("#Walk", "#Daily"), rows(list).subList(0, 2));
		assertEquals(21, rows(list).size());
		AlarmSettings.syncEnabled = 0;
		resolver.delete(Uri.parse("content://" + list.getString(R.string.authority) + "/blog"), null, null);
		// With sync off only this result reloads the list, leaving the 20 Daily rows.
		shadowOf(list).receiveResult(blog.intent, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals(20, rows(list).size());
		assertEquals("#Daily", rows(list).get(0));
	}
}
