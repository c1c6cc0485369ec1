/*
 * Loads diary items whose st_date lies in a time range, and merges lists of items sorted by start
 * time.
 */
package com.prisania.t_calendar;

import android.content.Context;

import java.util.ArrayList;

public class DiaryQuery {
	
	Context context;
	String[] projection = new String[] { "_id",
			"st_date", "title",
			"memo", "location",
			"mark", "IMAGE",
			"last_update",};
	
	DiaryQuery(Context context)
	{
	  this.context = context;	
	}
	
	/**
	 * Merges two lists, each sorted by ascending start, into a new list without changing either
	 * input; on equal starts the list1 item goes first. Example: list1 starts [1,3] and list2
	 * starts [2,3] give 1, 2, 3 from list1, then 3 from list2.
	 */
	static ArrayList<EventItem> mergeSorted(ArrayList<EventItem> list1,	ArrayList<EventItem> list2) {
		
		ArrayList<EventItem> result  = new ArrayList<EventItem>();
		
		int i = 0;
		int j = 0;
		
	while (i < list2.size() && j < list1.size()) {
		if (list2.get(i).start < list1.get(j).start) {
			result.add(list2.get(i));
			i++;
		} else {
			result.add(list1.get(j));
			j++;
		}
	}

	if (j >= list1.size() ){ 
		while (i < list2.size()) 
			{
			result.add(list2.get(i));
			i++;
			}
	} else {
		while (j < list1.size()) 
		{
				result.add(list1.get(j));
				j++;
		}
	}
	
	return result;
}
	
	boolean queryRange(Context context, ArrayList<EventItem> items, Long startMillis,
			Long endMillis) {
		
		

		//期間内の予定をすべて取得
		String selection = "(";
		// The end is exclusive: an event at exactly startMillis is in, one at endMillis is left out.
		selection += "st_date  < " + endMillis ;
		selection += " and  st_date >= " + startMillis ;
		selection += ")";

		// The DAO gets the context from the constructor, not the parameter; a failure is printed
		// and the method still returns true, leaving items as the DAO left them.
		try

		{
			CalendarDao calendarDao = new CalendarDao (this.context);
			calendarDao.loadDiaryItems(selection, projection, items);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;

	}
}
