/*
 * Drives the event detail screen (ScDetail) through Robolectric, using events that EventFormTest's
 * helpers write into CalendarProviderStandIn and the app's own records. Every test calls open(),
 * which builds the month view, waits until Lunch is listed and opens its detail from the day list.
 * The tests then check the shown fields, the edit round trip, deletion from both stores with the
 * month reloading, and the share dialog. Helpers and the shared request field come from
 * EventFormTest's static members, so request always holds the intent of the latest started() call.
 */
package com.prisania.t_calendar;

import static com.prisania.t_calendar.EventFormTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The event detail, started from the month view's list, on events put into the providers. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
	/**
	 * Provider id of Lunch. The tests compare it with the event handed to the form, and with the
	 * row left after a cancelled delete.
	 */
	long id;
	/**
	 * Month screen built by open(). Deletion hands the detail's result back to it, and the test
	 * then watches its list.
	 */
	TopViewActivity top;

	@Before
	public void setUp() {
		// Each test registers CalendarProviderStandIn under the calendar authority before writing
		// events to it.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		calendars("Home");
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives a 0-based index into
		// AlarmSettings.weekdayCodes for today's weekday.
		String weekday = AlarmSettings.weekdayCodes[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		// Lunch runs 12:00 to 13:00 today with reminder code 6, so put also writes a local record
		// with mark 5. Because a rule is given, the length is stored as the duration P3600S.
		id = put("Lunch", day(0, 12), day(0, 13), false, "FREQ=WEEKLY;BYDAY=" + weekday, 6);
	}

	/** The month on today, and Lunch's row there in ScDetail. */
	ScDetail open() throws Exception {
		top = month();
		waitFor(() -> rows(top).contains("Lunch"));
		// The first test's all-day event sorts before Lunch, and then Lunch is row 2. Otherwise
		// Lunch is row 1, right after the header.
		return detail(top, rows(top).startsWith("Lunch") ? 1 : 2);
	}

	@Test
	public void showsTheEventWithItsSpanRepeatReminderAndMark() throws Exception {
		// All-day events are stored from UTC midnight, so this is UTC midnight of today's local
		// date.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// The event lasts two days. Code -1 gives it no local record, and the null rule makes put
		// store dtend.
		put("", utc.getTimeInMillis(), utc.getTimeInMillis() + 2 * 86400000, true, null, -1);
		ScDetail detail = open();
		String today = DateFormats.formatDateWithWeekday(new Date(day(0, 0)));
		// Reminder code 6 and the weekly rule read back as these labels; location and memo are
		// put's fixed values.
		assertEquals("Lunch|" + today + " 12:00\uFF5E13:00|Cafe|with Ann|Weekly|1 hour before",
				text(detail, R.id.calender_title, R.id.detail_date, R.id.detail_location, R.id.detail_memo, R.id.detail_repeat, R.id.detail_reminder));
		// The mark image must be the drawable Marks maps to the local record's mark name.
		assertEquals(new Marks(detail).getMarkResource(Marks.getMarkNames()[5]),
				shadowOf(((ImageView) detail.findViewById(R.id.detail_mark)).getDrawable()).getCreatedFromResId());

		// A two-day all-day event without title or local record.
		detail = detail(top, 1);
		// The end, midnight two days on, is shown as the following day, which is the event's last
		// day and not the day after it.
		assertEquals("(No title)|" + today + "\uFF5E" + DateFormats.formatDateWithWeekday(new Date(day(1, 0))) + " All day|Does not repeat|No reminder",
				text(detail, R.id.calender_title, R.id.detail_date, R.id.detail_repeat, R.id.detail_reminder));
	}

	@Test
	public void editStartsTheFormForThisEventAndOnlyASavedEditClosesTheDetail() throws Exception {
		ScDetail detail = open();
		detail.findViewById(R.id.update_button).performClick();
		ScRegAct reg = started(detail, ScRegAct.class);
		// The form is started with op 2 and the listed occurrence's EventItem, whose eventId is
		// Lunch's provider id.
		assertEquals(2, request.getIntExtra("op", 0));
		assertEquals(id, ((EventItem) request.getSerializableExtra("event")).eventId);
		assertEquals("Lunch", text(reg, R.id.title_edit));
		// A cancelled form leaves the detail open. Only RESULT_OK finishes it, and the form's
		// intent is passed on as the detail's own result.
		shadowOf(detail).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(detail.isFinishing());
		Intent saved = new Intent().putExtra("refresh", 1);
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, saved);
		assertTrue(detail.isFinishing());
		assertEquals(saved, shadowOf(detail).getResultIntent());
	}

	@Test
	public void deleteAfterConfirmationLeavesItInNeitherProviderAndReloadsTheMonth() throws Exception {
		ScDetail detail = open();
		// Kept because started() overwrites request, and back() needs the intent that opened the
		// detail.
		Intent toDetail = request;
		// The negative button closes the confirmation without deleting, so Lunch's row stays.
		press(detail, R.id.delete_button).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(id + "", row(EVENTS, null, "_id"));
		ok(press(detail, R.id.delete_button));
		back(top, toDetail, detail);
		assertNull(row(EVENTS, null, "_id"));
		assertNull(row(SC, null, "_id"));
		Intent result = shadowOf(detail).getResultIntent();
		// The detail's result asks the month to reload and to select today's day of the month.
		assertEquals(1, result.getIntExtra("refresh", 0));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), result.getIntExtra("toDate", 0));
		// The month reloads asynchronously, so the list is polled until Lunch is gone.
		waitFor(() -> rows(top).isEmpty());
		assertEquals("", rows(top));
	}

	@Test
	public void shareDisablesItsButtonUntilCancelledAndSendsTheText() throws Exception {
		ScDetail detail = open();
		AlertDialog share = press(detail, R.id.shareButton);
		assertFalse(detail.findViewById(R.id.shareButton).isEnabled());
		share.cancel();
		// With a condition that is never true, waitFor runs all 500 rounds, about five seconds.
		// This lets the cancel's posted work finish.
		waitFor(() -> false);
		assertTrue(detail.findViewById(R.id.shareButton).isEnabled());
		ok(press(detail, R.id.shareButton));
		// The started activity's intent carries the send intent in EXTRA_INTENT.
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lunch\n"));
		assertTrue(detail.findViewById(R.id.shareButton).isEnabled());
	}
}
