package com.prisania.t_calendar;

import java.util.ArrayList;

/**
 * Plain holder tied to one Month4. Its fields start as null, zero and false.
 */
class MonthSlotState
{
	final Month4 month;
	ArrayList<EventItem> entries;
	CalendarDay job;
	int count;
	boolean loaded;

	MonthSlotState(final Month4 month4)
	{

		this.month = month4;
	}
}
