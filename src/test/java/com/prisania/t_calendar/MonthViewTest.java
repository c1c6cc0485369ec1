/*
 * Opens the top screen's month view (MonthAct) over data seeded before each test. The data is a
 * one-day holiday in one calendar, events A and B today in another, a local mark for A, a diary
 * entry D today and a weather icon for today. MonthAct sets locked while it fills its pages, so
 * each step waits with until() before reading the current page and its neighbours. The tests check
 * grid text, colours and marks, paging by button, fling and date picker, and the day list and the
 * screens it starts for a result. They also check reloading after data changes and results, and
 * returning to the top screen.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The month view opened from the top screen, on a holiday, two events, a diary entry and a forecast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class)
public class MonthViewTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Kept so the close test can deliver a new intent to the running top screen.
	 */
	ActivityController<TopViewActivity> controller;
	TopViewActivity top;
	MonthAct month;
	/**
	 * JUnit makes a fresh instance for each test, so this is read once per test.
	 */
	Calendar now = Calendar.getInstance();
	/**
	 * holiday and free never fall on today. holiday is the 1st, or the 2nd when today is the 1st;
	 * free is the 15th, or the 16th when today is the 15th.
	 */
	int today = now.get(Calendar.DAY_OF_MONTH), holiday = today == 1 ? 2 : 1, free = today == 15 ? 16 : 15;
	/**
	 * Weekday of the month's first day, from 0 for Sunday. It equals the number of grid cells
	 * before day 1.
	 */
	int offset;
	/**
	 * Provider id of A. It links A's local record and is expected in the EventItem that the detail
	 * receives.
	 */
	long eventA;

	@Before
	public void openMonth() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		// The calendar name is used as it stands; insert returns the new provider id.
		long holidays = insert("calendars", "name", "日本の祝日", "calendar_access_level", 200);
		long mine = insert("calendars", "name", "me", "calendar_access_level", 700);
		Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), holiday);
		// All-day, from UTC midnight of the holiday to the next UTC midnight.
		event(holidays, "Holiday", utc.getTimeInMillis(), utc.getTimeInMillis() + 86400000L, 1);
		eventA = event(mine, "A", at(today, 9), at(today, 10), 0);
		// B gets no local record, and the grid test expects the default mark for it.
		event(mine, "B", at(today, 11), at(today, 12), 0);
		// Local record linked to A through A's provider id, carrying mark 07 for the grid.
		Event record = new Event();
		record.setStartDate(new Date(at(today, 9)));
		record.setEndDate(new Date(at(today, 10)));
		record.setGEventId(String.valueOf(eventA));
		record.setMark("07");
		new CalendarDao(RuntimeEnvironment.getApplication()).insertEvent(record);
		diary("D", today, "05");
		// Weather icon code for today, stored under today's yyyymmdd key.
		RuntimeEnvironment.getApplication().getSharedPreferences("weather_5day_icon", 0).edit().putString(String.valueOf(key(now)), "3").commit();
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(at(1, 0));
		// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives 0 to 6.
		offset = first.get(Calendar.DAY_OF_WEEK) - 1;

		controller = Robolectric.buildActivity(TopViewActivity.class).setup();
		top = controller.get();
		top.findViewById(R.id.calendar_button).performClick();
		// The month is a fragment in the top screen's calendar_content.
		month = (MonthAct) top.getSupportFragmentManager().findFragmentById(R.id.calendar_content);
		until(() -> !month.locked);
	}

	/** A row put into the calendar provider's table from column, value pairs; returns its id. */
	long insert(String table, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Every value is stored as its string form.
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		// The new row's id is the last path segment of the returned URI.
		return Long.parseLong(resolver.insert(Uri.parse("content://com.android.calendar/" + table), v).getLastPathSegment());
	}

	long event(long calendar, String title, long start, long end, int allDay) {
		return insert("events", "calendar_id", calendar, "title", title, "dtstart", start, "dtend", end, "allDay", allDay);
	}

	void diary(String title, int day, String mark) {
		DiaryEntry d = new DiaryEntry();
		d.setTitle(title);
		d.setDate(new Date(at(day, 8)));
		d.setMark(mark);
		// Diary entries go through the app's DAO, timed 08:00 on that day.
		new CalendarDao(RuntimeEnvironment.getApplication()).insertDetails(d);
	}

	long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day, hour, 0, 0);
		// A day in this month at the hour, with the milliseconds dropped for exact comparison.
		// Days past the month's end roll over leniently.
		return c.getTimeInMillis() / 1000 * 1000;
	}

	static int key(Calendar c) {
		// yyyymmdd as a number; for example, 20 May 2027 gives 20270520. MONTH counts from 0,
		// hence the + 1.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Unlike waitFor, each round advances the looper clock 16 ms so that delayed messages
			// come due. It asserts the condition at the end.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The view of that day's cell whose id is name with the cell index for %d, e.g. "date%d". */
	View cellView(String name, int day) {
		// Cell index of the day. For example, offset 3 and day 1 give cell 3; a day past the
		// month's end reaches the next month's cells.
		int i = offset + day - 1;
		// The view id is name with that index filled in, so "date%d" for cell 3 is looked up as
		// date3.
		return month.getCurrentMonth().cells[i].findViewById(top.getResources().getIdentifier(String.format(name, i), "id", top.getPackageName()));
	}

	void assertColor(int color, int day) {
		assertEquals(top.getResources().getColor(color), ((TextView) cellView("date%d", day)).getCurrentTextColor());
	}

	int markOf(ImageView v) {
		// Robolectric's shadow records which resource the drawable was created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	String label(MonthPage m) {
		return ((TextView) m.rootView.findViewById(R.id.month_year_label)).getText().toString();
	}

	String labelOf(int year, int monthIndex) {
		Calendar c = Calendar.getInstance();
		// Day 1 keeps a short month from overflowing. A monthIndex of -1 or 12 rolls into the
		// neighbouring year, which the paging test's m - 1 and m + 2 rely on.
		c.set(year, monthIndex, 1);
		return DateFormats.formatMonthYear(c.getTime());
	}

	void press(int id) throws Exception {
		month.getCurrentMonth().rootView.findViewById(id).performClick();
		// Each button press waits until the month has unlocked.
		until(() -> !month.locked);
	}

	void pick(int year, int monthIndex, int day) throws Exception {
		press(R.id.btm_bar_ym);
		MonthDatePickerDialog dialog = (MonthDatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, monthIndex, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what confirming the picker posts.
		ShadowLooper.idleMainLooper();
	}

	ListView list() {
		return (ListView) month.getCurrentMonth().rootView.findViewById(R.id.listView);
	}

	String row(int position) {
		return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(R.id.todaySubject)).getText().toString();
	}

	int selectedKey() {
		MonthPage m = month.getCurrentMonth();
		// Date key of the current page's selected cell.
		return m.days.get(m.getSelectedPosition()).getDateKey();
	}

	@Test
	public void gridShowsDaysColoursHolidayMarksAndWeather() {
		assertEquals(labelOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), label(month.getCurrentMonth()));
		assertEquals("1", ((TextView) cellView("date%d", 1)).getText().toString());
		// the last cell is in the next month, the second row starts on Sunday
		assertColor(R.color.disabled_date_text, 42 - offset);
		// Cell 7 is that Sunday, and cell 13 is the Saturday that ends the row.
		assertColor(R.color.disabled_red_text, 8 - offset);
		assertColor(R.color.disabled_blue_text, 14 - offset);
		// A holiday's title fills its cell's lunar text.
		assertEquals("Holiday", ((TextView) cellView("lunar%d", holiday)).getText().toString());
		assertColor(R.color.disabled_red_text, holiday);
		// today: event A with its own mark, event B with the default one; the diary entry would be a third
		assertEquals(R.drawable.mark_07, markOf((ImageView) cellView("event%d_0", today)));
		assertEquals(R.drawable.mark_04, markOf((ImageView) cellView("event%d_1", today)));
		assertEquals(View.VISIBLE, cellView("event%d_1", today).getVisibility());
		// The free day has no entries, so its first slot is invisible rather than gone.
		assertEquals(View.INVISIBLE, cellView("event%d_0", free).getVisibility());
		// The icon comes from the weather preference stored for today in openMonth.
		assertEquals(View.VISIBLE, cellView("wicon%d", today).getVisibility());
		assertEquals(View.GONE, cellView("lunar%d", today).getVisibility());
	}

	@Test
	public void nextAndPreviousPageWithNeighboursFilledAndStopAtDecember2029() throws Exception {
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
		month.getCurrentMonth().rootView.findViewById(R.id.btm_bar_next).performClick();
		// input is blocked until the neighbours are filled: this second press is lost
		assertTrue(month.locked);
		month.getCurrentMonth().rootView.findViewById(R.id.btm_bar_next).performClick();
		until(() -> !month.locked);
		// Only one month ahead, so the second press was lost. labelOf rolls m + 1 past December
		// into January.
		assertEquals(labelOf(y, m + 1), label(month.getCurrentMonth()));
		assertEquals(labelOf(y, m + 2), label(month.getNextMonth()));
		assertEquals(labelOf(y, m), label(month.getPrevMonth()));
		// a fling to the right goes back
		long t = 1000;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 300 } }) {
			// Down at x 50, a move to 150 and up at 300, 20 ms apart at y 200: a fast swipe to the
			// right.
			top.dispatchTouchEvent(MotionEvent.obtain(1000, t += 20, step[0], step[1], 200, 0));
		}
		until(() -> !month.locked);
		assertEquals(labelOf(y, m), label(month.getCurrentMonth()));
		assertEquals(labelOf(y, m - 1), label(month.getPrevMonth()));
		// Coming back to this month selects today again.
		assertEquals(key(now), selectedKey());

		pick(2029, Calendar.DECEMBER, 1);
		// From December 2029 the next button leaves the month unchanged.
		press(R.id.btm_bar_next);
		assertEquals(labelOf(2029, Calendar.DECEMBER), label(month.getCurrentMonth()));
	}

	@Test
	public void pickerShowsPickedMonthWithThatDateAndTodaySelectsToday() throws Exception {
		pick(2027, Calendar.MAY, 20);
		assertEquals(labelOf(2027, Calendar.MAY), label(month.getCurrentMonth()));
		// The picked day is the selected one.
		assertEquals(20270520, selectedKey());
		assertEquals(labelOf(2027, Calendar.APRIL), label(month.getPrevMonth()));
		press(R.id.btm_bar_todaybutton);
		assertEquals(labelOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), label(month.getCurrentMonth()));
		assertEquals(key(now), selectedKey());
		// Today's list has A in row 1.
		assertEquals("A", row(1));

		// a reminder's day (intDay) given to the top screen opens the month on that day
		top = Robolectric.buildActivity(TopViewActivity.class, new Intent().putExtra("intDay", 20280214)).setup().get();
		month = (MonthAct) top.getSupportFragmentManager().findFragmentById(R.id.calendar_content);
		// Nothing is clicked here; the intDay extra alone opens the month.
		until(() -> !month.locked);
		assertEquals(labelOf(2028, Calendar.FEBRUARY), label(month.getCurrentMonth()));
		assertEquals(20280214, selectedKey());
	}

	View listView(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	@Test
	public void tappingADayListsItsEntriesUnderItsHeaderAndTheFooterStartsRegistration() throws Exception {
		MonthPage m = month.getCurrentMonth();
		// Cells count from the grid's start, so day d is cell offset + d - 1.
		m.cells[offset + holiday - 1].performClick();
		// Position 0 is the header, where a holiday shows its title.
		assertEquals("Holiday", ((TextView) listView(0).findViewById(R.id.header_title)).getText().toString());
		m.cells[offset + today - 1].performClick();
		assertEquals(key(now), selectedKey());
		// Today is no holiday, so the header title is hidden and the header text carries the short
		// date.
		assertEquals(View.INVISIBLE, listView(0).findViewById(R.id.header_title).getVisibility());
		assertTrue(((TextView) listView(0).findViewById(R.id.header_text)).getText().toString().contains(DateFormats.formatDateShort(now.getTime())));
		// Header, A, B, D and the footer.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("A", row(1));
		assertEquals("B", row(2));
		assertEquals("D", row(3));
		assertEquals(R.drawable.mark_05, markOf((ImageView) listView(3).findViewById(R.id.imageView2)));

		View footer = listView(4);
		footer.findViewById(R.id.footer_left).performClick();
		// The form gets request code 101 and a date extra whose yyyyMMdd form is today's key.
		assertEquals(String.valueOf(key(now)), new SimpleDateFormat("yyyyMMdd").format(started(ScRegAct.class, 101).getSerializableExtra("date")));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_right).getVisibility());
		footer.findViewById(R.id.footer_right).performClick();
		started(BlogRegAct.class, 111);
		// only days already begun take a diary entry: the grid's last cell is in the next month
		m.cells[41].performClick();
		assertEquals(View.GONE, footer.findViewById(R.id.footer_right).getVisibility());
	}

	/** The screen the month started for a result, checked by its class and request code. */
	Intent started(Class<?> screen, int request) {
		IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// The support library puts a fragment's index above the low 16 bits of its request code,
		// so only those low bits are compared.
		assertEquals(request, started.requestCode & 0xffff);
		return started.intent;
	}

	@Test
	public void tappingAListedEventOrDiaryEntryStartsItsDetail() throws Exception {
		// Row 1 is A. It opens ScDetail with request code 101 and A's provider id.
		list().performItemClick(listView(1), 1, 1);
		Intent started = started(ScDetail.class, 101);
		assertEquals(eventA, ((EventItem) started.getSerializableExtra("event")).eventId);
		ScDetail detail = Robolectric.buildActivity(ScDetail.class, started).setup().get();
		assertEquals("A", ((TextView) detail.findViewById(R.id.calender_title)).getText().toString());

		// Row 3 is diary D. It opens BlogDetailAct with 111 and the DiaryEntry under the blog
		// extra.
		list().performItemClick(listView(3), 3, 3);
		started = started(BlogDetailAct.class, 111);
		DiaryEntry entry = (DiaryEntry) started.getSerializableExtra("blog");
		assertEquals("D", entry.getTitle());
		assertEquals("05", entry.getMark());
		BlogDetailAct blog = Robolectric.buildActivity(BlogDetailAct.class, started).setup().get();
		assertEquals("D", ((TextView) blog.findViewById(R.id.calender_title)).getText().toString());
	}

	@Test
	public void reloadsWhenTheAppsOwnDataChanges() throws Exception {
		// Nothing else is triggered: the DAO write alone must refresh the free day's cell.
		diary("F", free, "07");
		until(() -> cellView("event%d_0", free).getVisibility() == View.VISIBLE);
	}

	@Test
	public void reloadsOnCalendarChangeAndOnResultsAndCloseReturnsToTop() throws Exception {
		Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), free);
		// Calendar id 2, all-day from UTC midnight of the free day for two days, so both free and
		// free + 1 show an entry.
		event(2, "C", utc.getTimeInMillis(), utc.getTimeInMillis() + 2 * 86400000L, 1);
		// The provider change alone makes the month reload.
		until(() -> cellView("event%d_0", free).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, cellView("event%d_0", free + 1).getVisibility());

		// a diary entry saved by BlogRegAct comes back as its result, which reloads and selects its day
		month.getCurrentMonth().rootView.findViewById(R.id.footer_right).performClick();
		Intent blogReg = started(BlogRegAct.class, 111);
		diary("E", free, "06");
		// The result names the day to reload and select.
		Intent result = new Intent().putExtra("toCalendar", 1).putExtra("refresh", 1).putExtra("toYear", now.get(Calendar.YEAR))
				.putExtra("toMonth", now.get(Calendar.MONTH)).putExtra("toDate", free);
		shadowOf(top).receiveResult(blogReg, Activity.RESULT_OK, result);
		until(() -> cellView("event%d_1", free).getVisibility() == View.VISIBLE);
		// E takes the second slot with its mark 06, after C.
		assertEquals(R.drawable.mark_06, markOf((ImageView) cellView("event%d_1", free)));
		assertEquals(free, selectedKey() % 100);
		// Row 1 is C and row 2 is E.
		assertEquals("E", row(2));
		// a two-day all-day event names its last day, not the day after
		String span = ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.todayText)).getText().toString();
		assertTrue(span, span.endsWith("\uFF5E" + DateFormats.formatMonthDay(new Date(at(free + 1, 0))) + " )"));

		press(R.id.btm_bar_nende);
		// The close button starts TopViewActivity with SINGLE_TOP.
		Intent back = shadowOf(top).getNextStartedActivity();
		assertEquals(TopViewActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// Delivering that intent to the running top screen hides the month's content and clears
		// monthOpened.
		controller.newIntent(back);
		assertEquals(View.GONE, top.findViewById(R.id.calendar_content).getVisibility());
		assertFalse(TopViewActivity.monthOpened);
	}
}
