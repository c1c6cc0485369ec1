package com.prisania.t_calendar;

import java.util.ArrayList;

/**
 * Loaded items, asked for by time window.
 */
interface DayDataSet {
	/**
	 * The items overlapping [start, end), in their loaded order.
	 */
	ArrayList<EventItem> getEvents(long start, long end);
}
