package com.prisania.t_calendar;

import java.util.ArrayList;

/**
 * Plain holder tied to one MonthPage. Its fields start as null, zero and false.
 */
class MonthSlotState
{
	final MonthPage month;
	ArrayList<EventItem> entries;
	CalendarDay day;
	int cellIndex;
	boolean holiday;

	MonthSlotState(final MonthPage month)
	{

		this.month = month;
	}
}
