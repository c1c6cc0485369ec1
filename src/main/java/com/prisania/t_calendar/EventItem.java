/*
 * Serializable record for one calendar entry shown in lists, holding epoch-millisecond times, text
 * fields, a mark image name and a special-entry flag.
 */
package com.prisania.t_calendar;

import java.io.Serializable;

public class EventItem implements Serializable {
	Long start;
	Long end;
	String title;
	String location;
	String description;	
	int eventId;
	Event span = null;
	int allDay;
	String tag;
	String note;
	String extra;
	String mark = "";
	String category;
	
	String imageName = "";
	String memo = "";
	boolean isSpecial = false;
	EventDetails event = null;
	
	EventItem() {
		
	}
	
}
