/*
 * Exercises the storage layer against CalendarProviderStandIn and a fixed local time, 2030-05-06
 * 10:00. Events are written through CalendarDao and read back through
 * EventFilter.queryActiveEvents over time windows. Diary entries go through CalendarDao and
 * DiaryQuery. Calendar-provider rows go through EventQuery, EventAnnotator, DayListData and
 * HolidayCache. The orphan sweep of CalendarEventManager is also covered. The static helpers
 * calendarEvent and localEvent take a Context so that other tests can seed the same data.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Millisecond lengths that all window arithmetic below is built from: 3,600,000 for an hour
	 * and 86,400,000 for a day.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	Context context = RuntimeEnvironment.getApplication();
	CalendarDao dao;
	long monday;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		dao = new CalendarDao(context);
		Calendar c = Calendar.getInstance();
		// clear() drops the seconds and milliseconds of the current time, so monday is exactly
		// 10:00:00.000 local time and the expected values in the assertions can be built by adding
		// whole hours and days.
		c.clear();
		c.set(2030, Calendar.MAY, 6, 10, 0);
		monday = c.getTimeInMillis();
	}

	/** Puts an event into the calendar provider stand-in and returns its id. */
	static long calendarEvent(Context context, long calendarId, String title, long start, long end, String rrule, int allDay) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", calendarId);
		v.put("title", title);
		v.put("dtstart", start);
		// A one-off row gets dtend, while a recurring row gets an ISO duration in seconds instead,
		// as the Android calendar provider expects for recurring events; a one-hour event gives
		// "P3600S".
		v.put(rrule == null ? "dtend" : "duration", rrule == null ? String.valueOf(end) : "P" + (end - start) / 1000 + "S");
		v.put("rrule", rrule);
		v.put("allDay", allDay);
		Uri uri = context.getContentResolver().insert(Uri.parse(CalendarUris.eventsUri()), v);
		// The provider answers the insert with a URI ending in the new row id; that id later links
		// a local Event through gEventId.
		return Long.parseLong(uri.getLastPathSegment());
	}

	/** Saves a local event through CalendarDao, linked to the calendar event gEventId. */
	static Event localEvent(Context context, String title, long start, int notifi, int repeat, String gEventId) {
		Event e = new Event();
		e.setTitle(title);
		e.setStartDate(new Date(start));
		e.setEndDate(new Date(start + HOUR));
		e.setNotifi(notifi);
		e.setRepeat(repeat);
		e.setGEventId(gEventId);
		new CalendarDao(context).insertEvent(e);
		return e;
	}

	/**
	 * The window passed to queryActiveEvents decides which events count, so each assertion on its
	 * size is really an assertion on which events overlap that window.
	 */
	ArrayList<Event> active(long start, long end) {
		ArrayList<Event> events = new ArrayList<Event>();
		new EventFilter(context).queryActiveEvents(context, events, start, end);
		return events;
	}

	/** An event written through CalendarDao is read back whole; updates and deletes change what is read. */
	@Test
	public void eventWrittenByDaoIsReadBackUpdatedAndDeleted() {
		Event e = new Event(new Date(monday));
		e.setTitle("Tom's party");
		e.setLocation("Hall");
		e.setMemo("cake");
		e.setAllDay(true);
		e.setNotifi(4);
		e.setNotifiSoundTitle("Bell");
		e.setNotifiSoundUrl("content://bell");
		e.setColor(7);
		e.setGCalendarId("3");
		e.setGEventId("9");
		e.setMark("star");
		e.setUntil(String.valueOf(monday + 30 * DAY));
		dao.insertEvent(e);
		ArrayList<Event> got = active(monday - DAY, monday + DAY);
		assertEquals(1, got.size());
		Event r = got.get(0);
		assertEquals(e.getId(), r.getId());
		// Every field survives the round trip; repeat reads back 0 because it was never set,
		// originalId is null, and the end is an hour after the start.
		assertEquals("Tom's party|Hall|cake|true|4|Bell|content://bell|0|7|3|9|" + (monday + 30 * DAY) + "|null|star|" + monday + "|" + (monday + HOUR),
				r.getTitle() + "|" + r.getLocation() + "|" + r.getMemo() + "|" + r.isAllDay() + "|" + r.getNotifi() + "|"
						+ r.getNotifiSoundTitle() + "|" + r.getNotifiSoundUrl() + "|" + r.getRepeat() + "|" + r.getColor() + "|"
						+ r.getGCalendarId() + "|" + r.getGEventId() + "|" + r.getUntil() + "|" + r.getOriginalId() + "|"
						+ r.getMark() + "|" + r.getStartDate().getTime() + "|" + r.getEndDate().getTime());
		// A window from 12:00 misses the event that ends at 11:00.
		assertEquals(0, active(monday + 2 * HOUR, monday + DAY).size());

		// The same apostrophe title again is kept once in the history.
		localEvent(context, "Tom's party", monday + 5 * DAY, 0, 0, null);
		// The title history keeps one copy even though the same title, apostrophe included, has
		// now been saved twice.
		assertEquals(1, Collections.frequency(dao.getTitles(), "Tom's party"));

		e.setTitle("Moved");
		e.setRepeat(1);
		dao.updateEvent(e);
		// With repeat set to 1, the updated row is also found in a window three days after its
		// start, and it keeps its id.
		got = active(monday + 3 * DAY, monday + 4 * DAY);
		assertEquals(1, got.size());
		assertEquals("Moved", got.get(0).getTitle());
		assertEquals(e.getId(), got.get(0).getId());
		e.setUntil(String.valueOf(monday + 2 * DAY));
		dao.updateUntil(e);
		// Moving until back to monday + 2 days removes the day-3 occurrence, while the first day
		// still reads back with the new until.
		assertEquals(0, active(monday + 3 * DAY, monday + 4 * DAY).size());
		assertEquals(String.valueOf(monday + 2 * DAY), active(monday, monday + DAY).get(0).getUntil());

		// An exception row names the event in original_id and goes with it.
		Event exception = new Event(new Date(monday));
		exception.setOriginalId(String.valueOf(e.getId()));
		dao.insertEvent(exception);
		dao.deleteEvent(e);
		// Deleting e also deletes the exception row that points at it, so the first day is empty;
		// the wider window still finds the one "Tom's party" saved on day 5.
		assertEquals(0, active(monday - DAY, monday + DAY).size());
		assertEquals(1, active(monday - DAY, monday + 6 * DAY).size());
	}

	/** A diary entry is written, changed and removed through CalendarDao, read back by DiaryQuery.queryRange. */
	@Test
	public void diaryEntryIsWrittenChangedAndDeleted() {
		DiaryEntry d = new DiaryEntry();
		d.setTitle("Walk");
		d.setDate(new Date(monday));
		d.setLocation("Park");
		d.setMemo("sunny");
		d.setMark("leaf");
		d.setImagePath("photo.jpg");
		// insertDetails assigns the entry its id, which is later checked against
		// EventItem.eventId.
		dao.insertDetails(d);
		ArrayList<EventItem> items = new ArrayList<EventItem>();
		new DiaryQuery(context).queryRange(context, items, monday - DAY, monday + DAY);
		assertEquals(1, items.size());
		EventItem i = items.get(0);
		assertEquals(d.getId().intValue(), i.eventId);
		// DiaryQuery fills the item's fields with a shift: the memo goes into description, the
		// mark into imageName and the image path into memo; diary items come back with isSpecial
		// true.
		assertEquals("Walk|sunny|Park|leaf|photo.jpg|true", i.title + "|" + i.description + "|" + i.location + "|" + i.imageName + "|" + i.memo + "|" + i.isSpecial);

		d.setTitle("Run");
		dao.updateDetails(d);
		items.clear();
		// a range that starts at the entry's own time holds it
		new DiaryQuery(context).queryRange(context, items, monday, monday + DAY);
		assertEquals("Run", items.get(0).title);
		assertEquals(1, items.size());

		// After deleteDetails the same window that found the entry returns nothing.
		dao.deleteDetails(d);
		items.clear();
		new DiaryQuery(context).queryRange(context, items, monday - DAY, monday + DAY);
		assertEquals(0, items.size());
	}

	/** A weekly calendar event comes back once a week with its local Event; a holiday is named on its day only. */
	@Test
	public void weeklyEventIsExpandedAndAnnotatedAndHolidayIsKnownByDate() {
		long id = calendarEvent(context, 1, "Yoga", monday, monday + HOUR, "FREQ=WEEKLY;BYDAY=MO", 0);
		// The local Event links the provider row through its id as gEventId, which is how the
		// annotator pairs each occurrence with it.
		Event local = localEvent(context, "Yoga", monday, 4, 3, String.valueOf(id));
		ArrayList<Event> events = active(monday - DAY, monday + 20 * DAY);
		ArrayList<EventItem> items = EventQuery.query(context, context.getContentResolver(), monday - DAY, monday + 20 * DAY, null);
		EventAnnotator.annotate(items, events);
		// A weekly series starting on monday falls on days 0, 7 and 14 inside the window that ends
		// on day 20; day 21 is outside it, which gives 3 occurrences.
		assertEquals(3, items.size());
		Calendar week = Calendar.getInstance();
		week.setTimeInMillis(monday);
		for (EventItem item : items) {
			assertEquals(week.getTimeInMillis(), item.start.longValue());
			assertEquals(week.getTimeInMillis() + HOUR, item.end.longValue());
			assertEquals("Yoga", item.title);
			assertEquals(local.getId(), item.span.getId());
			assertSame(item.span, item.event.record);
			assertEquals(2, item.event.repeatType);
			// Calendar.MONDAY is 2, so the expected mask is 1 << 1, which is 2.
			assertEquals(1 << (Calendar.MONDAY - 1), item.event.weekdayMask);
			week.add(Calendar.DAY_OF_MONTH, 7);
		}
		// From day 1 to day 15 only the occurrences on days 7 and 14 fall inside, which gives 2.
		assertEquals(2, new DayListData(items).getEvents(monday + DAY, monday + 15 * DAY).size());

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2030, Calendar.MAY, 6);
		// An all-day row spans UTC midnight to the next UTC midnight, so the holiday is built in
		// UTC and not in local time.
		calendarEvent(context, 2, "Children's Day", utc.getTimeInMillis(), utc.getTimeInMillis() + DAY, null, 1);
		context.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("calendarIdHoliday", "2").commit();
		HolidayCache holidays = new HolidayCache(context);
		// Dates are asked for as yyyymmdd integers, and HolidayCache reads the calendar named by
		// the calendarIdHoliday setting; the next day, 20300507, has neither a name nor a holiday.
		assertEquals("Children's Day", holidays.getHolidayName(20300506));
		assertTrue(holidays.isHoliday(20300506));
		assertNull(holidays.getHolidayName(20300507));
		assertFalse(holidays.isHoliday(20300507));
	}

	/** The sync removes the local copy of an event gone from the calendar and keeps one still there. */
	@Test
	public void removeOrphanedEventsDeletesOnlyLocalCopiesOfGoneEvents() {
		long kept = calendarEvent(context, 1, "Kept", monday, monday + HOUR, null, 0);
		long gone = calendarEvent(context, 1, "Gone", monday + 2 * HOUR, monday + 3 * HOUR, null, 0);
		localEvent(context, "Kept", monday, 0, 0, String.valueOf(kept));
		localEvent(context, "Gone", monday + 2 * HOUR, 0, 0, String.valueOf(gone));
		// Only the provider row of "Gone" is removed, so its local copy becomes the orphan the
		// sweep must find.
		context.getContentResolver().delete(Uri.parse(CalendarUris.eventsUri() + "/" + gone), null, null);
		new CalendarEventManager(context).removeOrphanedEvents();
		ArrayList<Event> left = active(monday - DAY, monday + DAY);
		assertEquals(1, left.size());
		assertEquals("Kept", left.get(0).getTitle());

		// a calendar that cannot be read removes nothing
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		new CalendarEventManager(context).removeOrphanedEvents();
		assertEquals(1, active(monday - DAY, monday + DAY).size());
	}
}
