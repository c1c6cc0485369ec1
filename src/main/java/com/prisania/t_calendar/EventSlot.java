/*
 * Holds a listed event's check and selection state, its list position, and the EventItem it refers
 * to.
 */
package com.prisania.t_calendar;

import java.util.Date;

public class EventSlot 
{
	boolean		checked;
	boolean		selected;
	int			id;
	int			position;
	String		title;
	String		location;
	Date		date;
	EventItem	target;

	public EventSlot() 
	{
		selected = false;
	}
}
