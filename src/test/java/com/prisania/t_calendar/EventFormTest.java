/*
 * Tests the event form (ScRegAct), reached from the month's footer or from the detail's edit
 * button. It also provides static helpers that EventDetailTest imports. The helpers write
 * calendars, events and local records through the content resolver, build the top screen and open
 * its month, and read the day list. They also start the next activity the previous one launched,
 * and hand a finishing activity's result back to the one that opened it. Asynchronous loads are
 * waited out by waitFor, which idles the main looper between short sleeps. The tests check what a
 * save leaves in the calendar provider's events (EVENTS) and in the app's own table (SC), and what
 * the reloaded month then lists.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The event form, started from the month view (its footer, or ScDetail's edit). */
@RunWith(RobolectricTestRunner.class)
public class EventFormTest {
	/**
	 * Events table of the calendar provider; row() reads saved events back from it.
	 */
	static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	/**
	 * The app's own table of local records, linked to provider events through g_event_id.
	 */
	static final Uri SC = Uri.parse("content://com.prisania.t_calendar.provider/sc");
	/**
	 * Intent of the activity that started() took last. Each call overwrites it, so a test that
	 * later needs an earlier one for back() copies it into a local first.
	 */
	static Intent request;

	@Before
	public void setUp() {
		// Every test first registers CalendarProviderStandIn under the calendar authority.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
	}

	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Each name goes into calendar_displayName. The provider assigns the ids, while put() always
	 * writes to calendar_id 1.
	 */
	static void calendars(String... names) {
		for (String name : names) {
			ContentValues v = new ContentValues();
			v.put("calendar_displayName", name);
			v.put("calendar_access_level", 700);
			cr().insert(Uri.parse("content://com.android.calendar/calendars"), v);
		}
	}

	/** Today plus days, at the hour. */
	static long day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		// Calendar.set is lenient, so a day past the month's end rolls into the next month. For
		// example, day(1, 7) on 31 January gives 1 February 07:00.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, hour, 0, 0);
		// set() keeps the current milliseconds of getInstance(). Dividing and multiplying by 1000
		// drops them, so values compare exactly with stored times.
		return c.getTimeInMillis() / 1000 * 1000;
	}

	/** Puts an event into calendar 1 and, with a reminder code of 0 or more, its local record. */
	static long put(String title, long start, long end, boolean allDay, String rrule, int notifi) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("eventLocation", "Cafe");
		v.put("description", "with Ann");
		v.put("dtstart", start);
		v.put("allDay", allDay ? 1 : 0);
		// A recurring event stores its length as an ISO duration instead of dtend. For example,
		// 12:00 to 13:00 gives P3600S and leaves the dtend column null.
		v.put(rrule == null ? "dtend" : "duration", rrule == null ? end + "" : "P" + (end - start) / 1000 + "S");
		v.put("rrule", rrule);
		long id = ContentUris.parseId(cr().insert(EVENTS, v));
		// A negative reminder code skips the local record; 0 and above write one.
		if (notifi >= 0) {
			Event e = new Event(new Date(start));
			e.setEndDate(new Date(end));
			e.setTitle(title);
			// Local repeat is 1 whenever a rule is given, whatever its frequency.
			e.setRepeat(rrule == null ? 0 : 1);
			e.setNotifi(notifi);
			e.setMark(Marks.getMarkNames()[5]);
			// The local record points to the provider row by that row's id, written as a string.
			e.setGEventId(String.valueOf(id));
			new CalendarDao(RuntimeEnvironment.getApplication()).insertEvent(e);
		}
		return id;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about five seconds. If the condition never holds it
		// returns quietly, and the assertions that follow report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs the messages that background loads have posted to the main thread.
			ShadowLooper.idleMainLooper();
		}
	}

	/** The top screen with its month open on today. */
	static TopViewActivity month() throws Exception {
		// setup() takes the activity through create, start and resume before the calendar button
		// is clicked.
		TopViewActivity top = Robolectric.buildActivity(TopViewActivity.class).setup().get();
		top.findViewById(R.id.calendar_button).performClick();
		// The month loads asynchronously. It counts as ready once a shown ListView has an adapter.
		waitFor(() -> list(top) != null && list(top).getAdapter() != null);
		return top;
	}

	/** The month's day list. */
	static ListView list(Activity top) {
		return list(top.getWindow().getDecorView());
	}

	static ListView list(View v) {
		// Depth-first search for the first visible list. isShown() is false when the view or any
		// ancestor is hidden, so hidden lists are skipped.
		ListView found = v instanceof ListView && v.isShown() ? (ListView) v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found = list(((ViewGroup) v).getChildAt(i));
		return found;
	}

	/** The shown day's rows (title, location, memo), each ended by "|". */
	static String rows(Activity top) {
		ListView list = list(top);
		String s = "";
		// Position 0 is the day header and the last position is the footer, so only the entries
		// between them are read. With no list, or with only header and footer, the result is an
		// empty string.
		for (int i = 1; list != null && i < list.getAdapter().getCount() - 1; i++) {
			s += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.todaySubject)).getText() + "|";
		}
		return s;
	}

	/** Builds the activity that "from" started last, with that intent. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the next pending start-for-result from the shadow's queue, so successive calls see
		// successive launches.
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		// The target is built with that same intent, so its extras reach onCreate.
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Hands a finishing activity's result to the one that started it with req. */
	static void back(Activity to, Intent req, Activity from) throws Exception {
		// The result code and data are read only once from is finishing. req must be the intent
		// that started from, so the receiver can match it.
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(req, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The form, from the month's "new event" footer. */
	static ScRegAct form(Activity top) {
		ListView list = list(top);
		// The footer is the adapter's last position; its footer_left opens the new-event form.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.footer_left).performClick();
		return started(top, ScRegAct.class);
	}

	/** ScDetail for the shown day's row (1 is the first). */
	static ScDetail detail(TopViewActivity top, int row) {
		ListView list = list(top);
		// Rows count from 1 because position 0 is the header; the click passes id 0.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		return started(top, ScDetail.class);
	}

	static AlertDialog press(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Returns the newest dialog shown. The time and date pickers used here are AlertDialog
		// subclasses, so the cast holds for them.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int... ids) {
		String s = "";
		// Each text gets a leading "|" and substring(1) drops the first one, so at least one id is
		// needed.
		for (int id : ids) s += "|" + ((TextView) a.findViewById(id)).getText();
		return s.substring(1);
	}

	/** The first matching row's columns, joined by "|"; null when none. */
	static String row(Uri uri, String where, String... columns) {
		// The column names go in as the projection, so expressions such as count(*) work as well.
		Cursor c = cr().query(uri, columns, where, null, null);
		String s = null;
		// On an empty cursor moveToFirst() is false and s stays null. A null column value joins as
		// the text "null".
		for (int i = 0; c.moveToFirst() && i < columns.length; i++) s = (i == 0 ? "" : s + "|") + c.getString(i);
		c.close();
		return s;
	}

	@Test
	public void savedEventGoesIntoTheChosenCalendarAndShowsOnItsDay() throws Exception {
		// Home is inserted before Work, and the saved event's calendar_id is expected to be 2 for
		// Work.
		calendars("Home");
		ContentValues named = new ContentValues();
		named.put("name", "Work"); // a device calendar may have a name only
		named.put("calendar_access_level", 700);
		cr().insert(Uri.parse("content://com.android.calendar/calendars"), named);
		TopViewActivity top = month();
		ScRegAct reg = form(top);
		// Copied before the form's own launches can overwrite request.
		Intent fromMonth = request;
		((TextView) reg.findViewById(R.id.title_edit)).setText("Dentist");
		((TextView) reg.findViewById(R.id.location_edit)).setText("Ekimae");
		((TextView) reg.findViewById(R.id.memo_edit)).setText("card");
		int[] spinners = {R.id.repeat_spinner, R.id.reminder_spinner, R.id.calendar_spinner, R.id.sound_spinner};
		// Index 1 is chosen for repeat, calendar and sound, and index 2 for the reminder. The next
		// line checks that calendar index 1 is Work.
		for (int i = 0; i < 4; i++) ((Spinner) reg.findViewById(spinners[i])).setSelection(i == 1 ? 2 : 1);
		assertEquals("Work", ((Spinner) reg.findViewById(R.id.calendar_spinner)).getSelectedItem());
		// Picks mark 7 from the mark dialog's list. The fixed wait lets the pick and the reminder
		// row settle.
		press(reg, R.id.mark_button).getListView().performItemClick(null, 7, 0);
		waitFor(() -> false);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reminder_container).getVisibility());
		String beep = Environment.getDataDirectory() + "/data/" + reg.getPackageName() + "/files/beep.wav";
		// ShadowMediaPlayer can prepare this path only after media info is registered for it: 1000
		// ms long, prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beep), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player the form makes, so its playing state can be
		// checked.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		reg.findViewById(R.id.sound_play_button).performClick();
		assertTrue(player[0].isPlaying());
		reg.findViewById(R.id.save_scedule).performClick();
		back(top, fromMonth, reg);

		String id = row(EVENTS, null, "_id");
		// Repeat index 1 became FREQ=DAILY. Since the event repeats, its one-hour default length
		// is stored as P3600S and dtend is null.
		assertEquals("Dentist|Ekimae|card|2|FREQ=DAILY|P3600S|null",
				row(EVENTS, null, "title", "eventLocation", "description", "calendar_id", "rrule", "duration", "dtend"));
		// The local record links to the new provider id. It keeps calendar 2, reminder code 2,
		// repeat 1, the Beep sound and mark 7.
		assertEquals("Dentist|2|" + id + "|2|1|Beep|" + Marks.getMarkNames()[7],
				row(SC, null, "title", "g_calendar_id", "g_event_id", "notifi", "repeat", "notifi_sound_title", "mark"));
		assertEquals(AlarmService.class.getName(), shadowOf(reg).getNextStartedService().getComponent().getClassName());
		waitFor(() -> rows(top).contains("Dentist"));
		// Each row's subject joins title, location and memo with commas.
		assertEquals("Dentist,Ekimae,card|", rows(top));
	}

	@Test
	public void pickersKeepTheLengthAndRefuseAnEndBeforeTheStart() throws Exception {
		calendars("Home");
		ScRegAct reg = form(month());
		// The form's draft; the pickers change its start and end directly.
		Event e = reg.eventDraft;
		TimePickerDialog time = (TimePickerDialog) press(reg, R.id.start_time_button);
		time.updateTime(10, 0);
		ok(time);
		// Moving the start to 10:00 moves the end along with it, keeping the one-hour length.
		assertEquals("10:00|11:00", text(reg, R.id.start_time_button, R.id.end_time_button));
		time = (TimePickerDialog) press(reg, R.id.end_time_button);
		// An end of 12:30 with a 10:00 start makes the length 150 minutes.
		time.updateTime(12, 30);
		ok(time);
		Calendar c = Calendar.getInstance();
		c.setTime(e.getStartDate());
		// Two days after the draft's start date; later compared with the start set by the date
		// picker.
		c.add(Calendar.DAY_OF_MONTH, 2);
		DatePickerDialog date = (DatePickerDialog) press(reg, R.id.start_date_button);
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ok(date);
		assertEquals(c.getTime(), e.getStartDate());
		// The date change keeps the 150 minutes, so the end date follows the start onto the same
		// day.
		assertEquals(150 * 60000, e.getEndDate().getTime() - e.getStartDate().getTime());
		String start = text(reg, R.id.start_date_button);
		assertEquals(start, text(reg, R.id.end_date_button));

		// An end date before the start falls back to the start; an end time before it goes to the next day.
		date = (DatePickerDialog) press(reg, R.id.end_date_button);
		// The day before the start. The next assertions show the end reset to the start itself.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1);
		ok(date);
		assertEquals(e.getStartDate(), e.getEndDate());
		assertEquals(start + "|10:00", text(reg, R.id.end_date_button, R.id.end_time_button));
		time = (TimePickerDialog) press(reg, R.id.end_time_button);
		// 09:00 falls before the 10:00 start on the same day, so the end moves to the next day,
		// giving 23 hours.
		time.updateTime(9, 0);
		ok(time);
		assertEquals(23 * 3600000, e.getEndDate().getTime() - e.getStartDate().getTime());

		// Checking all-day hides both time buttons.
		reg.findViewById(R.id.allday_check).performClick();
		assertEquals(View.GONE, reg.findViewById(R.id.start_time_button).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.end_time_button).getVisibility());
	}

	@Test
	public void withoutCalendarTheFormClosesAndAnEmptyTitleIsListedAsNoTitle() throws Exception {
		TopViewActivity top = month();
		ScRegAct reg = form(top);
		// With no calendar the form shows a dialog, and confirming it finishes the form.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(reg.isFinishing());

		calendars("Home");
		reg = form(top);
		Intent fromMonth = request;
		// Saving the untouched form stores an empty title and no rule.
		reg.findViewById(R.id.save_scedule).performClick();
		back(top, fromMonth, reg);
		assertEquals("|null", row(EVENTS, null, "title", "rrule"));
		waitFor(() -> rows(top).length() > 0);
		// The empty title is listed with the title_no_title string.
		assertEquals(reg.getString(R.string.title_no_title) + "|", rows(top));
	}

	@Test
	public void editOpensFilledAndAWholeSeriesSaveChangesThatEvent() throws Exception {
		calendars("Home");
		// The series starts two days ago and runs daily from 07:00 to 08:00 with reminder code 3,
		// so today's page lists an occurrence in row 1.
		long id = put("Swim", day(-2, 7), day(-2, 8), false, "FREQ=DAILY", 3);
		TopViewActivity top = month();
		ScDetail detail = detail(top, 1);
		Intent toDetail = request;
		detail.findViewById(R.id.update_button).performClick();
		ScRegAct reg = started(detail, ScRegAct.class);
		Intent toForm = request;
		// The form shows today's occurrence date, not the series start, together with the event's
		// times.
		assertEquals("Swim|Cafe|with Ann|" + DateFormats.formatDateWithWeekday(new Date(day(0, 7))) + "|07:00|08:00",
				text(reg, R.id.title_edit, R.id.location_edit, R.id.memo_edit, R.id.start_date_button, R.id.start_time_button, R.id.end_time_button));
		assertEquals(reg.getString(R.string.recurrence_daily), ((Spinner) reg.findViewById(R.id.repeat_spinner)).getSelectedItem());
		assertEquals(3, ((Spinner) reg.findViewById(R.id.reminder_spinner)).getSelectedItemPosition());
		AutoCompleteTextView title = (AutoCompleteTextView) reg.findViewById(R.id.title_edit);
		// The stored title is offered first among the title suggestions.
		assertEquals("Swim", title.getAdapter().getItem(0));

		// Asked which events: cancelled, the save button is on again; then the whole series.
		title.setText("Swim club");
		AlertDialog scope = press(reg, R.id.save_scedule);
		// The save button stays disabled while the scope dialog is open.
		assertFalse(reg.findViewById(R.id.save_scedule).isEnabled());
		scope.cancel();
		waitFor(() -> false);
		assertTrue(reg.findViewById(R.id.save_scedule).isEnabled());
		// Item 0 saves the whole series.
		press(reg, R.id.save_scedule).getListView().performItemClick(null, 0, 0);
		// The form's result goes to the detail, then the detail's result goes to the month, in
		// that order.
		back(detail, toForm, reg);
		back(top, toDetail, detail);
		// The same provider row keeps its id, the series start of two days ago and the rule; only
		// the title changes.
		assertEquals(id + "|Swim club|" + day(-2, 7) + "|FREQ=DAILY", row(EVENTS, null, "_id", "title", "dtstart", "rrule"));
		// There is exactly one local record. It is retitled and still starts at the series start.
		assertEquals("1|Swim club|" + day(-2, 7), row(SC, null, "count(*)", "title", "st_date"));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), shadowOf(detail).getResultIntent().getIntExtra("toDate", 0));
		waitFor(() -> rows(top).startsWith("Swim club"));
		assertEquals("Swim club,Cafe,with Ann|", rows(top));
	}

	@Test
	public void fromThisOccurrenceOnEndsTheSeriesAndStartsANewOne() throws Exception {
		calendars("Home");
		// Reminder code 0 still writes a local record, since only negative codes skip it.
		long id = put("Run", day(-2, 7), day(-2, 8), false, "FREQ=DAILY", 0);
		TopViewActivity top = month();
		ScDetail detail = detail(top, 1);
		Intent toDetail = request;
		detail.findViewById(R.id.update_button).performClick();
		ScRegAct reg = started(detail, ScRegAct.class);
		((TextView) reg.findViewById(R.id.title_edit)).setText("Run late");
		// Item 1 splits the series at today's occurrence.
		press(reg, R.id.save_scedule).getListView().performItemClick(null, 1, 0);
		// request still holds the form's intent, because nothing has been started since.
		back(detail, request, reg);
		back(top, toDetail, detail);

		// The old series now ends with an UNTIL bound.
		assertTrue(row(EVENTS, "_id = " + id, "rrule").startsWith("FREQ=DAILY;UNTIL="));
		// The only other provider row is the new series.
		String next = row(EVENTS, "_id <> " + id, "_id");
		// The new series starts at today's 07:00 occurrence with the same daily rule.
		assertEquals("Run late|" + day(0, 7) + "|FREQ=DAILY", row(EVENTS, "_id = " + next, "title", "dtstart", "rrule"));
		// g_event_id is compared as quoted text because the id is stored as a string.
		String first = row(SC, "g_event_id = '" + id + "'", "_id");
		// The original record's until is today's 07:00 occurrence, in milliseconds.
		assertEquals(day(0, 7) + "", row(SC, "_id = " + first, "until"));
		// The new record has the new title and refers back to the original record through
		// original_id.
		assertEquals("Run late|" + first, row(SC, "g_event_id = '" + next + "'", "title", "original_id"));
		waitFor(() -> rows(top).startsWith("Run late"));
		assertEquals("Run late,Cafe,with Ann|", rows(top));
	}
}
