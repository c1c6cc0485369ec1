/*
 * Holds one grid day: labels, weekday, whether it lies in the shown month, a yyyymmdd key and a
 * 24-hour span in milliseconds starting at local midnight.
 */
package com.prisania.t_calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarDay {
	
	private int dayOfMonth;
	private int dayOfWeek;
	private boolean inMonth;
	private String shortLabel, longLabel;
	private int dateKey;
	private long startMillis, endMillis;

	CalendarDay() {}

	CalendarDay(int year, int month, int day, Calendar calendar, boolean inMonth) {
		this.inMonth = inMonth;
		dayOfMonth = day;
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		shortLabel = DateFormats.formatDateShort(calendar.getTime());
		longLabel = DateFormats.formatWeekdayName(calendar.getTime());
		// month is zero-based, so month 2, day 5 gives year*10000 + 305.
		dateKey = year * 10000 + (month + 1) * 100 + day;
		Date date = calendar.getTime();
		// getTime returns a new Date, so these setters leave calendar untouched.
		date.setYear(year - 1900);
		date.setMonth(month);
		date.setDate(day);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// The setters leave milliseconds as they were, so this removes them.
		startMillis = date.getTime() / 1000 * 1000; // truncate to whole seconds
		// Exactly 24 hours after the start, not the next local midnight.
		endMillis = startMillis + 86400000L;
	}

	public boolean isInMonth() {
		return inMonth;
	}

	public String getShortLabel() {
		return shortLabel;
	}

	public String getLongLabel() {
		return longLabel;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getDateKey() {
		return dateKey;
	}
	
	public int getDayOfWeek() {
		return dayOfWeek;
	}	
}
