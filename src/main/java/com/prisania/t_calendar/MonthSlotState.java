package com.prisania.t_calendar;

import java.util.ArrayList;

/**
 * Plain holder tied to one MonthPage. Its fields start as null, zero and false.
 */
class MonthSlotState
{
	final MonthPage month;
	ArrayList<EventItem> entries;
	CalendarDay job;
	int count;
	boolean loaded;

	MonthSlotState(final MonthPage month)
	{

		this.month = month;
	}
}
