package com.prisania.t_calendar;

import java.util.ArrayList;

/**
 * Joins the calendar provider's items with the local events saved for them.
 */
public class EventAnnotator {

	/**
	 * Each item gets the local Event whose gEventId is its event id, as span and as event.record.
	 * Items without one keep null.
	 */
	static void annotate(ArrayList<EventItem> items, ArrayList<Event> events) {
		for (EventItem item : items) {
			for (Event event : events) {
				if (String.valueOf(item.eventId).equals(event.getGEventId())) {
					item.span = event;
					item.event.record = event;
					break;
				}
			}
		}
	}
}
