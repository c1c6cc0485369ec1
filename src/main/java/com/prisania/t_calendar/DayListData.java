package com.prisania.t_calendar;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * A DayDataSet over one list of items, sorted by start.
 */
class DayListData implements DayDataSet {
	private ArrayList<EventItem> items;

	DayListData(ArrayList<EventItem> items) {
		this.items = items;
	}

	/**
	 * An all-day item covers its UTC dates, so it is moved onto the same dates in the default
	 * zone first. An item without length counts when it starts in the window.
	 */
	public ArrayList<EventItem> getEvents(long start, long end) {
		ArrayList<EventItem> result = new ArrayList<EventItem>();
		TimeZone zone = TimeZone.getDefault();
		for (EventItem item : items) {
			long itemStart = item.start;
			long itemEnd = item.end;
			if (item.allDay == 1) {
				itemStart -= zone.getOffset(itemStart);
				itemEnd -= zone.getOffset(itemEnd);
			}
			if (itemStart < end && (itemEnd > start || itemStart >= start)) {
				result.add(item);
			}
		}
		return result;
	}
}
