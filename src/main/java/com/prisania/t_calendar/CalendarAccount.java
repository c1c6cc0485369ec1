package com.prisania.t_calendar;

/**
 * One calendar of the provider, as CalendarReader reads it. Every field is the column's text.
 */
class CalendarAccount {
	final CalendarReader reader;
	String id;
	String accountName;
	String accountType;
	String syncId;
	String calendarName;
	String displayName;
	String color;
	String accessLevel;
	String syncEvents;
	String location;
	String timezone;
	String ownerAccount;

	CalendarAccount(CalendarReader reader) {
		this.reader = reader;
	}
}
