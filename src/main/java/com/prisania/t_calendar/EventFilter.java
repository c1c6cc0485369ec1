/*
 * Builds SQL selections over the local event table and loads the matching rows through
 * CalendarDao. The rows are appended to the list the caller passes in. Both methods embed the
 * stDate and edDate values directly into the clause text. Both print any exception and still
 * return true.
 */
package com.prisania.t_calendar;

import android.content.Context;

import java.util.ArrayList;

public class EventFilter {
	/**
	 * Same column set as CalendarEventManager.localColumns.
	 */
	String[] columns = {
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
	Context context;

	EventFilter (Context context) {
		this.context = context;
	}

	/**
	 * Matches repeating events that start before edDate and whose until is null or after stDate.
	 * It also matches one-off events that overlap the range (st_date < edDate and ed_date >=
	 * stDate). Example: stDate=100, edDate=200 gives "((repeat <> '0' and (st_date  < 200 and
	 * (until is null or until > 100))) or (repeat = '0' and st_date  < 200 and ed_date >= 100))".
	 */
	boolean queryActiveEvents(Context context, ArrayList<Event> events, Long stDate, Long edDate){

		try{
			StringBuilder sub1 = new StringBuilder()
				.append("(")
    				.append("repeat")
    				.append(" <> '")
    				.append("0")
    				.append("'")
				.append(" and ")
				.append("(")
    				.append("st_date")
    				.append(" ")
    				.append(" < ")
    				.append(edDate)
    				.append(" and ")
	    			.append("(")
		    			.append("until")
	    				.append(" is null or ")
	    				.append("until")
	    				.append(" > ")
	    				.append(stDate)
	    			.append(")")
	    		.append(")")
	    	.append(")");
			StringBuilder sub2 = new StringBuilder()
	    		.append("(")
		    		.append("repeat")
		    		.append(" = '")
		    		.append("0")
		    		.append("'")
				.append(" and ")
	    		.append("st_date")
	    		.append(" ")
	    		.append(" < ")
	    		.append(edDate)
	    		.append(" and ")
 				.append("ed_date")
 				.append(" >= ")
 				.append(stDate)
			.append(")");
			StringBuilder sql = new StringBuilder();
			sql.append("(").append(sub1).append(" or ").append(sub2).append(")");
			CalendarDao dao = new CalendarDao(this.context);
			// Loads through the context given to the constructor. Rows are added to `events`, so
			// the caller sees them even though the boolean is constant.
			dao.loadEvents(sql.toString(), columns, events);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	boolean queryNotifiedEvents(Context context, ArrayList<Event> events, Long stDate, Long edDate){

		try{
			// Same repeating-event branch as queryActiveEvents, prefixed with "notifi <> '0' and".
			StringBuilder sub1 = new StringBuilder()
				.append("notifi")
				.append(" <> '")
				.append("0")
				.append("'")
			.append(" and ")
			.append("(")
				.append("(")
    				.append("repeat")
    				.append(" <> '")
    				.append("0")
    				.append("'")
				.append(" and ")
				.append("(")
    				.append("st_date")
    				.append(" ")
    				.append(" < ")
    				.append(edDate)
    				.append(" and ")
	    			.append("(")
		    			.append("until")
	    				.append(" is null or ")
	    				.append("until")
	    				.append(" > ")
	    				.append(stDate)
	    			.append(")")
	    		.append(")")
	    	.append(")");
			StringBuilder sub2 = new StringBuilder()
	    		.append("(")
		    		.append("repeat")
		    		.append(" = '")
		    		.append("0")
		    		.append("'")
				.append(" and ")
	    		.append("st_date")
	    		.append(" ")
	    		.append(" < ")
	    		.append(edDate)
	    		.append(" and ")
 				.append("ed_date")
 				.append(" >= ")
 				.append(stDate)
			.append(")");
			StringBuilder sql = new StringBuilder();
			sql.append(sub1).append(" or ").append(sub2).append(")");
			CalendarDao dao = new CalendarDao(this.context);
			dao.loadEvents(sql.toString(), columns, events);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
}
