package com.prisania.t_calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holiday names by yyyymmdd date key, read once from the calendar provider's holiday calendar,
 * whose id TopViewActivity saves as "calendarIdHoliday". Holidays are all-day events, which begin
 * at UTC midnight, so their keys are taken in UTC.
 */
public class HolidayCache {
	private HashMap<Integer, String> names = new HashMap<Integer, String>();

	HolidayCache(Context context) {
		String calendarId = context.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("calendarIdHoliday", null);
		// No holiday calendar was found, so there are no holidays.
		if (calendarId == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Errors are only printed, leaving the holidays read so far.
		try {
			Cursor cursor = context.getContentResolver().query(Uri.parse(CalendarUris.eventsUri()),
					new String[] { "dtstart", "title" }, "calendar_id = ?", new String[] { calendarId }, null);
			while (cursor.moveToNext()) {
				names.put(Integer.valueOf(format.format(new Date(cursor.getLong(0)))), cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The holiday's name on that date key, or null when the day is no holiday.
	 */
	String getHolidayName(int dateKey) {
		return names.get(dateKey);
	}

	boolean isHoliday(int dateKey) {
		return names.containsKey(dateKey);
	}
}
