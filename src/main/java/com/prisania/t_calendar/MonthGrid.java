package com.prisania.t_calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Six-week grid of 42 days starting on Sunday. The target month is padded with trailing days of
 * the previous month and leading days of the next.
 */
public class MonthGrid {
	
	private ArrayList<CalendarDay> days;
	private Date monthStart;

	MonthGrid() {}

	public Date getMonthStart() {
		return monthStart;
	}

	void fillDays(int year, int month)
	{
		days = new ArrayList<CalendarDay>();

		Calendar calendar = Calendar.getInstance();

		calendar.set(year, month, 1);

		// Count of earlier-month days in the first row. A month starting on Sunday gives 0, one
		// starting on Saturday gives 6.
		int mi = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		// clean month start to represent first day belonging to the grid
		calendar.set(year, month, 1 - mi);

		int ystart = calendar.get(Calendar.YEAR);
		int mstart = calendar.get(Calendar.MONTH);
		int dstart = calendar.get(Calendar.DAY_OF_MONTH);

		// add calendars, 页面的第一行
		for (int i = 0; i < mi; i++) {
			// iterate days from the previous month
			calendar.set(ystart, mstart, dstart);
			days.add(new CalendarDay(ystart, mstart, dstart, calendar, false));
			dstart += 1;
		}

		// add calendar days for the current month
		calendar.set(year, month, 1);
		// Keeps the current time of day. getMonthStartMillis zeroes it.
		monthStart = (Date)calendar.getTime().clone(); // store month start
		// Day 0 rolls back leniently to the last day of the target month, giving 28 to 31.
		calendar.set(year, month + 1, 0); // go to last day of the month

		int ndays = calendar.get(Calendar.DAY_OF_MONTH);
		for(int i = 1; i <= ndays; i++) {
			calendar.set(year, month, i);
			days.add(new CalendarDay(year, month, i, calendar, true));
		}

		calendar.set(year, month + 1, 1); // go to first day of next month

		ystart = calendar.get(Calendar.YEAR);
		mstart = calendar.get(Calendar.MONTH);

		// add calendars
		int remainingDays = 42 - days.size(); // we should always end with the same number of days
		// At most 6 + 31 = 37 days are already filled, so 5 to 14 next-month days are added.
		for (int i = 1; i <= remainingDays; i++) {
			// iterate days from the next month
			calendar.set(year, month + 1, i);
			days.add(new CalendarDay(ystart, mstart, i, calendar, false));
		}
	}



	/**
	 * Local midnight on the first day of the month.
	 */
	public Long getMonthStartMillis()
	{
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime((Date)monthStart.clone());
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);

		return c.getTimeInMillis();
	}

	public Long getMonthEndMillis()
	{
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime((Date)monthStart.clone());
		// Rolls past December into the next year. The result is midnight on the first of the next
		// month, an exclusive end.
		c.set(java.util.Calendar.MONTH, c.get(java.util.Calendar.MONTH) + 1);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public ArrayList<CalendarDay> getDays() {
		return days;
	}
}
