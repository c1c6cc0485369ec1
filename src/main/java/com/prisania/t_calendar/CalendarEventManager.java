/*
 * Looks up events in the system calendar provider and removes local copies whose provider event no
 * longer exists. getEventById queries one event by id and maps it column by column into
 * EventDetails. It picks the column set from the API level. removeOrphanedEvents loads every local
 * event that carries a provider event id and checks each one through getEventById. It uses the
 * shared lookupFailed flag to tell "not found" apart from "query failed".
 */
package com.prisania.t_calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

public class CalendarEventManager {
	private Context context;
	/**
	 * Projection for the app's own event table, used when loading the local events to check.
	 */
	static String[] localColumns = { 
		"_id", 
		"title", 
		"st_date", 
		"ed_date", 
		"allday", 
		"location", 
		"memo",
		"notifi",
		"notifi_sound_title",
		"notifi_sound_url", 
		"repeat",
		"color",
		"g_calendar_id",
		"g_event_id",
		"until",
		"original_id",
		"mark"
	};
	/**
	 * Provider column names for API levels below 14. The indices read in getEventById depend on
	 * this order, so it must stay parallel to modernColumns. Both arrays have 35 entries.
	 */
	static String[] legacyColumns = {
		"originalEvent",
		"ownerAccount",
		"visibility",
		"rrule",
		"lastDate",
		"hasAlarm",
		"guestsCanModify",
		"guestsCanSeeGuests",
		"exrule",
		"rdate",
		"timezone",
		"dtstart",
		"title",
		"_id",
		"hasAttendeeData",
		"_sync_id",
		"description",
		"_sync_account",
		"hasExtendedProperties",
		"calendar_id",
		"eventLocation",
		"dtend",
		"access_level",
		"allDay",
		"organizer",
		"originalAllDay",
		"originalInstanceTime",
		"_sync_dirty",
		"duration",
		"color",
		"guestsCanInviteOthers",
		"selfAttendeeStatus",
		"exdate",
		"eventStatus",
		"eventTimezone"
	};
	static String[] modernColumns = {
		"original_sync_id",
		"ownerAccount",
		"visible",
		"rrule",
		"lastDate",
		"hasAlarm",
		"guestsCanModify",
		"guestsCanSeeGuests",
		"exrule",
		"rdate",
		"calendar_timezone",
		"dtstart",
		"title",
		"_id",
		"hasAttendeeData",
		"_sync_id",
		"description",
		"account_name",
		"hasExtendedProperties",
		"calendar_id",
		"eventLocation",
		"dtend",
		"calendar_access_level",
		"allDay",
		"organizer",
		"originalAllDay",
		"originalInstanceTime",
		"dirty",
		"duration",
		"calendar_color",
		"guestsCanInviteOthers",
		"selfAttendeeStatus",
		"exdate",
		"eventStatus",
		"eventTimezone"
	};
	String accountName;

	CalendarEventManager(Context context) {
		this.context = context;
		// The account name is read once, at construction.
		accountName = AlarmSettings.getSyncManager(this.context).getAccountName();
	}
	
	EventDetails getEventById(String eventId) {
		
		EventDetails event = null;
		if (eventId == null) return event;

		ContentResolver cr = context.getContentResolver();
		// Appends the id as a path segment, for example eventsUri() + "/42".
		Uri uri = Uri.parse(new StringBuilder(CalendarUris.eventsUri()).append("/").append(eventId).toString());
		try {
			// API 14 and above uses the modern names. Above API 7, rows marked deleted are
			// excluded, so a deleted event reads as not found.
			Cursor cursor = cr.query(uri, 
					(Build.VERSION.SDK_INT >= 14 ? modernColumns : legacyColumns),
					(Build.VERSION.SDK_INT > 7 ? "deleted = '0'" : null),
					null, 
					null);
			// An empty cursor leaves event null, which the caller treats as a missing event.
			if (cursor.moveToFirst()) {
				event = new EventDetails();
				event.originalEvent = cursor.getString(0);
				event.ownerAccount = cursor.getString(1);
				event.rrule = cursor.getString(3);
				event.hasAlarm = cursor.getString(5);
				event.dtstart = cursor.getString(11);
				event.title = cursor.getString(12);
				event.id = cursor.getString(13);
				event.syncId = cursor.getString(15);
				event.description = cursor.getString(16);
				event.syncAccount = cursor.getString(17);
				event.calendarId = cursor.getString(19);
				event.eventLocation = cursor.getString(20);
				event.dtend = cursor.getString(21);
				// Only access level is read as an int; every other mapped column is read as a
				// string.
				event.accessLevel = cursor.getInt(22);
				event.allDay = cursor.getString(23);
				event.originalInstanceTime = cursor.getString(26);
				event.duration = cursor.getString(28);
				event.color = cursor.getString(29);
				event.eventStatus = cursor.getString(33);
				event.eventTimezone = cursor.getString(34);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			event = null;
			lookupFailed = true;
		}
		
		return event;
	}
	
	/**
	 * Set by getEventById on failure and never cleared there. Each caller must reset it before the
	 * lookup it checks.
	 */
	private boolean lookupFailed;

	void removeOrphanedEvents() {
		CalendarDao dao = new CalendarDao(context);
		ArrayList<Event> events = new ArrayList<Event>();
		
		try {
			// If loading throws, events stays the empty list and the loop does nothing.
			events = dao.loadEvents("g_event_id is not null", localColumns, events);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < events.size(); i++) {
			// A null result deletes the local copy only when the event is gone, not when the
			// lookup failed.
			lookupFailed = false;
			if (getEventById(events.get(i).getGEventId()) == null && !lookupFailed) {
				dao.deleteEvent(events.get(i));
				// The alarm is cancelled only for events whose notifi is nonzero.
				if (events.get(i).getNotifi() != 0) {
					new AlarmScheduler(this.context).cancelAlarm(events.get(i).getId());
				}
			}
		}
	}
}
