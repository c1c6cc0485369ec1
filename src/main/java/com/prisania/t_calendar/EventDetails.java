package com.prisania.t_calendar;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * One event of the calendar provider, with the fields of its row as text, its RRULE parsed into
 * the rule fields DayLabels reads, and record, the local Event saved for it (null if none).
 */
public class EventDetails implements Serializable {
	String originalEvent;
	String ownerAccount;
	String rrule;
	String hasAlarm;
	String dtstart;
	String title;
	String id;
	String syncId;
	String description;
	String syncAccount;
	String calendarId;
	String eventLocation;
	String dtend;
	int accessLevel;
	String allDay;
	String originalInstanceTime;
	String duration;
	String color;
	String eventStatus;
	String eventTimezone;

	/**
	 * Filled by parseRule. rule is null when the event does not repeat. repeatType is 1 daily, 2
	 * weekly, 3 monthly, 4 yearly. weekdayMask has bit 1 << (DAY_OF_WEEK - 1) set for each BYDAY
	 * day. count is -1 and until 0 when the rule has none.
	 */
	String rule = null;
	int interval = 1;
	int count = -1;
	long until = 0;
	int repeatType = 0;
	int weekdayMask = 0;
	int dayOfMonth = 0;
	String startTime;

	Event record = null;

	/**
	 * Parses rrule (and takes dtstart as startTime) into the rule fields. Runs after the row's
	 * fields are set.
	 */
	void parseRule() {
		startTime = dtstart;
		rule = (rrule == null || rrule.length() == 0) ? null : rrule;
		if (rule == null) {
			return;
		}
		for (String part : rule.split(";")) {
			String[] pair = part.split("=", 2);
			if (pair.length < 2) {
				continue;
			}
			String value = pair[1];
			if (pair[0].equals("FREQ")) {
				repeatType = Arrays.asList("DAILY", "WEEKLY", "MONTHLY", "YEARLY").indexOf(value) + 1;
			} else if (pair[0].equals("INTERVAL")) {
				interval = Integer.parseInt(value);
			} else if (pair[0].equals("COUNT")) {
				count = Integer.parseInt(value);
			} else if (pair[0].equals("UNTIL")) {
				// UNTIL is a UTC time (yyyyMMdd'T'HHmmss'Z') or, for all-day events, a date.
				SimpleDateFormat format = new SimpleDateFormat(value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				until = format.parse(value, new ParsePosition(0)).getTime();
			} else if (pair[0].equals("BYMONTHDAY")) {
				dayOfMonth = Integer.parseInt(value);
			} else if (pair[0].equals("BYDAY")) {
				// A day may carry an ordinal, as in "2MO"; its last two letters name the weekday.
				for (String day : value.split(",")) {
					weekdayMask |= 1 << Arrays.asList(AlarmSettings.weekdayCodes).indexOf(day.substring(day.length() - 2));
				}
			}
		}
	}
}
