/*
 * Stands in for Android's calendar provider (content://com.android.calendar) for runs under
 * Robolectric, which has none. The start and the tests register it with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar"); the
 * app's manifest does not name it. Written from the calls the app makes: calendars, events,
 * events/<id> and instances/when/<begin>/<end>, with the column names of
 * android.provider.CalendarContract, on its own SQLite file.
 */
package com.prisania.t_calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarProviderStandIn extends ContentProvider {

	static final String[] weekdayCodes = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "calendar_standin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table calendars (_id integer primary key autoincrement, account_name text, account_type text,"
						+ " _sync_id text, name text, calendar_displayName text, calendar_color integer, calendar_access_level integer,"
						+ " sync_events integer default 0, calendar_location text, calendar_timezone text, ownerAccount text,"
						+ " visible integer default 1, deleted integer default 0, dirty integer default 0)");
				db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, title text,"
						+ " eventLocation text, description text, dtstart integer, dtend integer, duration text, allDay integer default 0,"
						+ " rrule text, rdate text, exrule text, exdate text, lastDate integer, eventTimezone text, eventEndTimezone text,"
						+ " hasAlarm integer default 0, deleted integer default 0, dirty integer default 0, _sync_id text,"
						+ " original_sync_id text, original_id integer, originalInstanceTime integer, originalAllDay integer,"
						+ " organizer text, eventStatus integer, selfAttendeeStatus integer default 0, hasAttendeeData integer default 0,"
						+ " hasExtendedProperties integer default 0, guestsCanModify integer default 0,"
						+ " guestsCanInviteOthers integer default 1, guestsCanSeeGuests integer default 1, eventColor integer,"
						+ " accessLevel integer default 0, availability integer default 0)");
				// Events are read with their calendar's columns, as on Android.
				db.execSQL("create view view_events as select events.*, account_name, account_type, calendar_displayName,"
						+ " calendar_color, coalesce(eventColor, calendar_color) as displayColor, calendar_access_level,"
						+ " calendar_timezone, ownerAccount, visible, sync_events from events left join calendars on calendars._id = calendar_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("instances")) {
			return queryInstances(Long.parseLong(uri.getPathSegments().get(2)), Long.parseLong(uri.getPathSegments().get(3)),
					projection, selection, selectionArgs, sortOrder);
		}
		return helper.getWritableDatabase().query(table.equals("events") ? "view_events" : table, projection,
				whereId(uri, selection), argsId(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// No columns are checked here. Android rejects an event insert that lacks calendar_id,
		// dtstart, eventTimezone, or dtend or duration, with IllegalArgumentException.
		long id = helper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, whereId(uri, selection), argsId(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are removed at once. For a caller that is not a sync adapter, Android instead marks
		// an event that has a _sync_id as deleted and dirty, and keeps it until sync.
		int count = helper.getWritableDatabase().delete(uri.getPathSegments().get(0), whereId(uri, selection), argsId(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// <table>/<id> adds "_id = <id>" to the caller's selection.
	static String whereId(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) return selection;
		return "_id = ?" + (selection == null ? "" : " and (" + selection + ")");
	}

	static String[] argsId(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) return selectionArgs;
		ArrayList<String> args = new ArrayList<String>();
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	/**
	 * Each event's occurrences that overlap begin..end go as rows into a temporary table (the event's
	 * columns, _id numbering the instance, plus event_id, begin, end, startDay, endDay, startMinute,
	 * endMinute); the caller's projection, selection and order then run on it.
	 */
	Cursor queryInstances(long begin, long end, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("drop table if exists temp.instances");
			db.execSQL("create temp table instances as select *, _id as event_id, cast(null as integer) as begin, cast(null as integer) as end,"
					+ " cast(null as integer) as startDay, cast(null as integer) as endDay, cast(null as integer) as startMinute,"
					+ " cast(null as integer) as endMinute from view_events where 0");
			Cursor c = db.query("view_events", new String[] {"_id", "dtstart", "dtend", "duration", "allDay", "rrule", "eventTimezone"},
					null, null, null, null, null);
			while (c.moveToNext()) {
				boolean allDay = c.getInt(4) != 0;
				TimeZone tz = allDay ? TimeZone.getTimeZone("UTC") : c.isNull(6) ? TimeZone.getDefault() : TimeZone.getTimeZone(c.getString(6));
				TimeZone dayZone = allDay ? tz : TimeZone.getDefault();
				// exdate, rdate and exrule are not read, so instances never drop or add dates the
				// way Android does for them.
				long length = c.isNull(5) ? c.getLong(2) - c.getLong(1) : parseDuration(c.getString(3));
				for (long start : occurrences(c.getLong(1), c.getString(5), tz, end)) {
					long stop = start + length;
					if (stop < begin) continue;
					long startDay = julianDay(start, dayZone), endDay = julianDay(stop, dayZone);
					long startMinute = minute(start, dayZone), endMinute = minute(stop, dayZone);
					// An end at midnight belongs to the day before, as on Android.
					if (endMinute == 0 && endDay > startDay) {
						endMinute = 24 * 60;
						endDay--;
					}
					db.execSQL("insert into instances select *, _id, ?, ?, ?, ?, ?, ? from view_events where _id = ?",
							new Object[] {start, stop, startDay, endDay, startMinute, endMinute, c.getLong(0)});
				}
			}
			c.close();
			db.execSQL("update instances set _id = rowid");
			Cursor result = db.query("instances", projection, selection, selectionArgs, null, null, sortOrder);
			// Fills the cursor now, while the table is this query's.
			result.getCount();
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Starts of the occurrences from dtstart up to last, expanded in tz. A null or empty rule gives
	 * dtstart alone. Rule parts read: FREQ (DAILY, WEEKLY, MONTHLY, YEARLY), INTERVAL, COUNT, UNTIL,
	 * BYDAY (weekday codes) and BYMONTHDAY.
	 */
	static ArrayList<Long> occurrences(long dtstart, String rrule, TimeZone tz, long last) {
		ArrayList<Long> list = new ArrayList<Long>();
		if (rrule == null || rrule.length() == 0) {
			list.add(dtstart);
			return list;
		}
		String freq = "DAILY";
		String byDay = null;
		int interval = 1, count = -1, byMonthDay = 0;
		long until = Long.MAX_VALUE;
		for (String part : rrule.split(";")) {
			String[] kv = part.split("=");
			if (kv[0].equals("FREQ")) freq = kv[1];
			else if (kv[0].equals("INTERVAL")) interval = Integer.parseInt(kv[1]);
			else if (kv[0].equals("COUNT")) count = Integer.parseInt(kv[1]);
			else if (kv[0].equals("UNTIL")) until = parseUntil(kv[1], tz);
			else if (kv[0].equals("BYDAY")) byDay = kv[1];
			else if (kv[0].equals("BYMONTHDAY")) byMonthDay = Integer.parseInt(kv[1]);
		}
		Calendar start = Calendar.getInstance(tz);
		start.setTimeInMillis(dtstart);
		// A period is a day, a week from Monday, or a month (for YEARLY the start's month).
		int unit = Calendar.DAY_OF_MONTH, span = Calendar.DAY_OF_MONTH;
		Calendar period = (Calendar) start.clone();
		if (freq.equals("WEEKLY")) {
			unit = span = Calendar.WEEK_OF_YEAR;
			period.add(Calendar.DAY_OF_MONTH, -((period.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		} else if (freq.equals("MONTHLY") || freq.equals("YEARLY")) {
			unit = freq.equals("MONTHLY") ? Calendar.MONTH : Calendar.YEAR;
			span = Calendar.MONTH;
			period.set(Calendar.DAY_OF_MONTH, 1);
		}
		int n = 0;
		while (period.getTimeInMillis() <= last && period.getTimeInMillis() <= until && n != count) {
			Calendar periodEnd = (Calendar) period.clone();
			periodEnd.add(span, 1);
			for (Calendar day = (Calendar) period.clone(); day.before(periodEnd) && n != count; day.add(Calendar.DAY_OF_MONTH, 1)) {
				int weekday = day.get(Calendar.DAY_OF_WEEK), monthDay = day.get(Calendar.DAY_OF_MONTH);
				// BYDAY is matched by substring, so "1MO" or "-1FR" match every Monday or Friday.
				// In RFC 5545, as Android expands it, the number picks the nth weekday.
				boolean weekdayOk = byDay != null ? byDay.contains(weekdayCodes[weekday - 1])
						: !freq.equals("WEEKLY") || weekday == start.get(Calendar.DAY_OF_WEEK);
				boolean monthDayOk = byMonthDay != 0 ? monthDay == byMonthDay
						: byDay != null || freq.equals("DAILY") || freq.equals("WEEKLY") || monthDay == start.get(Calendar.DAY_OF_MONTH);
				long t = day.getTimeInMillis();
				if (!weekdayOk || !monthDayOk || t < dtstart) continue;
				if (t > until || t > last) return list;
				list.add(t);
				n++;
			}
			period.add(unit, interval);
		}
		return list;
	}

	// UNTIL as yyyyMMdd, yyyyMMddTHHmmss (in tz) or yyyyMMddTHHmmssZ (UTC).
	static long parseUntil(String s, TimeZone tz) {
		SimpleDateFormat format = new SimpleDateFormat(s.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
		format.setTimeZone(s.endsWith("Z") ? TimeZone.getTimeZone("UTC") : tz);
		return format.parse(s, new ParsePosition(0)).getTime();
	}

	// An RFC 5545 duration such as "P3600S", "P1D" or "PT1H30M", in milliseconds.
	static long parseDuration(String d) {
		long ms = 0, n = 0;
		if (d != null) for (char ch : d.toCharArray()) {
			if (Character.isDigit(ch)) {
				n = n * 10 + (ch - '0');
				continue;
			}
			ms += n * (ch == 'W' ? 604800000L : ch == 'D' ? 86400000L : ch == 'H' ? 3600000L : ch == 'M' ? 60000L : ch == 'S' ? 1000L : 0);
			n = 0;
		}
		return ms;
	}

	static long julianDay(long t, TimeZone tz) {
		return Math.floorDiv(t + tz.getOffset(t), 86400000L) + 2440588;
	}

	static long minute(long t, TimeZone tz) {
		return Math.floorMod(t + tz.getOffset(t), 86400000L) / 60000;
	}
}
