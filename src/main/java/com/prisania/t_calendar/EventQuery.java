package com.prisania.t_calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads the calendar provider's event instances of a time range as list items.
 */
public class EventQuery {
	static final String[] projection = { "begin", // 0
			"end", // 1
			"title", // 2
			"eventLocation", // 3
			"description", // 4
			"allDay", // 5
			"event_id", // 6
			"rrule", // 7
			"dtstart", // 8
			"dtend", // 9
			"duration", // 10
			"calendar_id" // 11
	};

	/**
	 * The instances in [start, end), sorted by start, each with its event's details. selection
	 * narrows them further (null for all). All-day instances keep their UTC times.
	 */
	static ArrayList<EventItem> query(Context context, ContentResolver resolver, Long start, Long end, String selection) {
		ArrayList<EventItem> items = new ArrayList<EventItem>();
		Uri uri = Uri.parse("content://com.android.calendar/instances/when/" + start + "/" + end);
		// Errors are only printed, and the items read so far are returned.
		try {
			Cursor cursor = resolver.query(uri, projection, selection, null, "begin ASC");
			while (cursor.moveToNext()) {
				EventItem item = new EventItem();
				item.start = cursor.getLong(0);
				item.end = cursor.getLong(1);
				item.title = cursor.getString(2);
				item.location = cursor.getString(3);
				item.description = cursor.getString(4);
				item.allDay = cursor.getInt(5);
				item.eventId = cursor.getInt(6);
				item.event = new EventDetails();
				item.event.title = item.title;
				item.event.eventLocation = item.location;
				item.event.description = item.description;
				item.event.allDay = cursor.getString(5);
				item.event.id = cursor.getString(6);
				item.event.rrule = cursor.getString(7);
				item.event.dtstart = cursor.getString(8);
				item.event.dtend = cursor.getString(9);
				item.event.duration = cursor.getString(10);
				item.event.calendarId = cursor.getString(11);
				item.event.parseRule();
				items.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
