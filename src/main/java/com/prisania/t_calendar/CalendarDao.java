/*
 * Reads and writes calendar events (sc), diary entries (blog) and the title and location histories
 * through the ContentResolver, using URIs built from the app's authority string. Every write
 * method first inserts an empty row at the transaction URI, then does its work, then inserts at
 * the commit URI. An SQLException is printed and skips the commit insert. The insert and update
 * methods for events and entries also upsert the title and location into their history tables with
 * the current time. loadEvents and loadDiaryItems append to a list given by the caller and return
 * that same list, so callers can gather several queries into one list.
 */
package com.prisania.t_calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

public class CalendarDao {
	
	private	Context context;
	private	Uri	blogUri;
    private	Uri	scUri;
    private	Uri	titleUri;
    private	Uri	locationUri;
    private	Uri	transactionUri;
    private	Uri	commitUri;
    
    private	static int dbVersion=1;

	CalendarDao(Context context)
	{
		this.context=context;

		blogUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/blog/");
	    scUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/sc/");
	    titleUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/title/");
	    locationUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/location/");
	    transactionUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/transaction/");
	    commitUri=Uri.parse("content://"+context.getResources().getText(R.string.authority)+"/commit/");
	}
	
	/**
	 * Returns column 0 of every row of the title table in the provider's order. The list is empty
	 * when there are no rows or when the query throws SQLException.
	 */
	ArrayList<String> getTitles()
	{
		ArrayList<String> list_titles=new ArrayList<String>();
		
		try
		{		
			Cursor titleCursor = context.getContentResolver().query(titleUri, null, null, null, null);
			// moveToFirst is false for an empty cursor, so the do-while body never reads from an
			// empty result.
			if(titleCursor.moveToFirst())
		    {
		        do 
		        {
		            list_titles.add(titleCursor.getString(0));
			    }while(titleCursor.moveToNext());
		    }
			titleCursor.close();
		 }
		catch (SQLException ex)
		 {
		 	ex.printStackTrace();
		 }
		 
		return list_titles;
	}

	/**
	 * The projection must list columns in the order read below, from index 0 (id) to 16 (mark).
	 */
	ArrayList<Event> loadEvents(String selection, String[] projection, ArrayList<Event> eventList) 
	{
		try
		{
			// Selection args are null, so any values must already be in the selection string.
			// Matching rows are appended to the caller's eventList.
			Cursor c = context.getContentResolver().query(scUri, projection, selection, null, null);
			if(c.moveToFirst() )
		    {
		        do 
		        {
		            Event e=new Event();
		            e.setId(c.getInt(0));
		            e.setTitle(c.getString(1));
		            
		            // Each row gets a fresh Date, so no two events share one mutable Date.
		            Date startDate=new Date();
		    		startDate.setTime(c.getLong(2));
		    		e.setStartDate(startDate);
		    		
		    		Date endDate=new Date();
		    		endDate.setTime(c.getLong(3));
		            e.setEndDate(endDate);
		            // Only a stored 1 makes the event all-day; any other value clears the flag.
		            e.setAllDayFlag(c.getInt(4));
		            e.setLocation(c.getString(5));
		            e.setMemo(c.getString(6));
		            e.setNotifi(c.getInt(7));
		            e.setNotifiSoundTitle(c.getString(8));
		            e.setNotifiSoundUrl(c.getString(9));
		            e.setRepeat(c.getInt(10));
		            e.setColor(c.getInt(11));
		            e.setGCalendarId(c.getString(12));
		            e.setGEventId(c.getString(13));
		            e.setUntil(c.getString(14));
		            e.setOriginalId(c.getString(15));
		            e.setMark(c.getString(16));
		            
		            eventList.add(e);
		        }
			    while(c.moveToNext());
		    }
			c.close();
		 }
		catch (SQLException ex)
		 {
		 	ex.printStackTrace();
		 }
		
		return eventList;
	}

	/**
	 * Adds event as a new sc row and writes the provider's new row id back into it. gCalendarId,
	 * gEventId and until are put even when they are null.
	 */
	void insertEvent(Event event) 
	{
		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());

			String time = String.valueOf(new Date().getTime());
			// History upsert: rows whose title equals this one, quoted by sqlEscapeString, get the
			// new date, and a row is inserted only if none matched. An empty title is skipped
			// entirely. The location block below works the same way.
			if(event.getTitle().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("title", event.getTitle());
				
				String exTitle="title = " + DatabaseUtils.sqlEscapeString(event.getTitle());
				int r=context.getContentResolver().update(titleUri, cv, exTitle, null);
				
				if( r == 0)
				{
					context.getContentResolver().insert(titleUri, cv);
				}
			}
			
			if(event.getLocation().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("location", event.getLocation());

				String exLocation = "location = " + DatabaseUtils.sqlEscapeString(event.getLocation());
				int r=context.getContentResolver().update(locationUri, cv, exLocation, null);

				if( r == 0)
				{
				    context.getContentResolver().insert(locationUri, cv);
				}
			}
			
			ContentValues cv2 = new ContentValues();
		    cv2.put("title", event.getTitle());
		    cv2.put("st_date", event.getStartDate().getTime());
		    cv2.put("ed_date", event.getEndDate().getTime());
		    cv2.put("allday", event.getAllDay());
		    cv2.put("location", event.getLocation());
		    cv2.put("memo", event.getMemo());
		    cv2.put("notifi", event.getNotifi());
		    cv2.put("notifi_sound_title", event.getNotifiSoundTitle());
		    cv2.put("notifi_sound_url", event.getNotifiSoundUrl());
		    cv2.put("repeat", event.getRepeat());
		    cv2.put("color", event.getColor());
		    cv2.put("g_calendar_id", event.getGCalendarId());
		    cv2.put("g_event_id", event.getGEventId());
		    // last_update uses the same millisecond string as the history dates.
		    cv2.put("last_update", time);
		    cv2.put("original_id", event.getOriginalId());
		    cv2.put("mark",event.getMark());
		    cv2.put("until", event.getUntil());
		    
		    Uri	newUri = context.getContentResolver().insert(scUri, cv2);
		    // The last path segment of the returned Uri is the new row id.
		    int newId=Integer.valueOf(newUri.getLastPathSegment());
		    event.setId(newId);
		    
		    context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same flow for blog rows. The new row id is kept in details through setId.
	 */
	void insertDetails(DiaryEntry details) 
	{
		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());

			String time = String.valueOf(new Date().getTime());
			if(details.getTitle().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("title", details.getTitle());
				
				String exTitle="title = " + DatabaseUtils.sqlEscapeString(details.getTitle());
				int r=context.getContentResolver().update(titleUri, cv, exTitle, null);
				
				if( r == 0)
				{
					context.getContentResolver().insert(titleUri, cv);
				}
			}
			
			if(details.getLocation().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("location", details.getLocation());
				
				String exLocation = "location = " + DatabaseUtils.sqlEscapeString(details.getLocation());
				int r=context.getContentResolver().update(locationUri, cv, exLocation, null);

				if( r == 0)
				{
				    context.getContentResolver().insert(locationUri, cv);
				}
			}
			
			ContentValues cv2 = new ContentValues();
		    cv2.put("title", details.getTitle());
		    // A diary entry has a single date, stored as st_date. No end date, all-day, repeat or
		    // notification columns are written.
		    cv2.put("st_date", details.getDate().getTime());
		    cv2.put("location", details.getLocation());
		    cv2.put("memo", details.getMemo());
		    cv2.put("last_update", time);
		    cv2.put("mark", details.getMark());
		    cv2.put("IMAGE", details.getImagePath());
		    
		    Uri	newUri = context.getContentResolver().insert(blogUri, cv2);
		    details.setId(Long.valueOf(newUri.getLastPathSegment()));
		    
		    context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as getTitles over the location table: column 0 of each row, or an empty list
	 * when there are no rows or an SQLException occurs.
	 */
	ArrayList<String> getLocations() 
	{
		ArrayList<String> list_locations=new ArrayList<String>();
		
		try 
		{		
			Cursor locationCursor =context.getContentResolver().query(locationUri, null, null, null, null);
			if(locationCursor.moveToFirst())
		    {
		        do {
		        	list_locations.add(locationCursor.getString(0));
			    }while(locationCursor.moveToNext());
		    }
			locationCursor.close();
		 }
		catch (SQLException ex)
		 {
		 	ex.printStackTrace();
		 }
		 
		return list_locations;

	}
	

	/**
	 * Appends blog rows as EventItem objects flagged isSpecial, ordered by st_date and then _id.
	 * The projection must give id, date, title, description, location, image name and memo at
	 * indexes 0 to 6.
	 */
	ArrayList<EventItem> loadDiaryItems(String selection, String[] projection, ArrayList<EventItem> itemList) 
	{
		// One Date is reused for every row; each item copies out only its long value.
		Date	dividedEndDate = new Date();

		try
		{
			Cursor c = context.getContentResolver().query(blogUri, projection, selection, null, "st_date ASC , _id ASC");

			if(c.moveToFirst())
			{
				int num = 0;
				do
				{
					EventItem sc = new EventItem();
					sc.eventId = c.getInt(0);

					dividedEndDate.setTime(c.getLong(1));
					dividedEndDate.setHours(23);
					dividedEndDate.setMinutes(59);
					// The row's date is moved to 23:59 of its day and cut to the whole minute. num
					// then adds one millisecond per earlier row, counted across all rows rather
					// than per day, so items keep their query order. Example: 10:15:30.500 becomes
					// 23:59:00.000, and the third row gets 2 ms added.
					sc.start = dividedEndDate.getTime() / 60000L * 60000L + num;
					sc.end = sc.start;

					sc.title = c.getString(2);
					sc.description = c.getString(3);
					sc.location = c.getString(4);
					sc.imageName = c.getString(5);
					sc.memo = c.getString(6);
					sc.isSpecial = true;
					
					num ++;
					itemList.add(sc);
				}
				while(c.moveToNext());
			}
			c.close();
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}

		return itemList;
	}
	
	/**
	 * Overwrites the sc row that has event's id. When no row has that id, for example id 0 on a
	 * new Event, it inserts instead and stores the new id. The title and location histories are
	 * refreshed first.
	 */
	void updateEvent(Event event) 
	{
		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());

			String time = String.valueOf(new Date().getTime());
			if(event.getTitle().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("title", event.getTitle());
				
				String exTitle="title = " + DatabaseUtils.sqlEscapeString(event.getTitle());
				int r=context.getContentResolver().update(titleUri, cv, exTitle, null);
				
				if( r == 0)
				{
					context.getContentResolver().insert(titleUri, cv);
				}
			}
			
			if(event.getLocation().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("location", event.getLocation());
				
				String exLocation = "location = " + DatabaseUtils.sqlEscapeString(event.getLocation());
				int r=context.getContentResolver().update(locationUri, cv, exLocation, null);

				if( r == 0)
				{
				    context.getContentResolver().insert(locationUri, cv);
				}
			}
			
			ContentValues cv2 = new ContentValues();
		    cv2.put("title", event.getTitle());
		    cv2.put("st_date", event.getStartDate().getTime());
		    cv2.put("ed_date", event.getEndDate().getTime());
		    cv2.put("allday", event.getAllDay());
		    cv2.put("location", event.getLocation());
		    cv2.put("memo", event.getMemo());
		    cv2.put("notifi", event.getNotifi());
		    cv2.put("notifi_sound_title", event.getNotifiSoundTitle());
		    cv2.put("notifi_sound_url", event.getNotifiSoundUrl());
		    cv2.put("repeat", event.getRepeat());
		    cv2.put("color", event.getColor());
		    // Null gCalendarId, gEventId and until are left out, so an update keeps their stored
		    // values instead of clearing them. On the insert fallback, no value is supplied for
		    // those columns.
		    if(event.getGCalendarId()!=null)
		    	cv2.put("g_calendar_id", event.getGCalendarId());
		    if(event.getGEventId()!=null)
		    	cv2.put("g_event_id", event.getGEventId());
		    cv2.put("last_update", time);
		    if(event.getUntil()!=null)
		    	cv2.put("until", event.getUntil());
		    cv2.put("mark", event.getMark());
		    
		    // The id is an int, so the where clause is plain numeric text.
		    String	where="_id = " + event.getId();
		    int r=context.getContentResolver().update(scUri, cv2, where, null);

		    if( r == 0)
		    {
		    	Uri	newUri = context.getContentResolver().insert(scUri, cv2);
		    	int newId=Integer.valueOf(newUri.getLastPathSegment());
		    	event.setId(newId);
		    }
		    context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		
		
	}

	/**
	 * Same overwrite-or-insert flow as updateEvent, applied to blog rows. The new id is written
	 * into details only when a row is inserted.
	 */
	void updateDetails(DiaryEntry details) 
	{
		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());

			String time = String.valueOf(new Date().getTime());
			if(details.getTitle().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("title", details.getTitle());
				
				String exTitle="title = " + DatabaseUtils.sqlEscapeString(details.getTitle());
				int r=context.getContentResolver().update(titleUri, cv, exTitle, null);
				
				if( r == 0)
				{
					context.getContentResolver().insert(titleUri, cv);
				}
			}
			
			if(details.getLocation().length()!=0)
			{
				ContentValues cv = new ContentValues();
				cv.put("date", time);
				cv.put("location", details.getLocation());
				
				String exLocation = "location = " + DatabaseUtils.sqlEscapeString(details.getLocation());
				int r=context.getContentResolver().update(locationUri, cv, exLocation, null);

				if( r == 0)
				{
				    context.getContentResolver().insert(locationUri, cv);
				}
			}
			
			ContentValues cv2 = new ContentValues();
		    cv2.put("title", details.getTitle());
		    cv2.put("st_date", details.getDate().getTime());
		    cv2.put("location", details.getLocation());
		    cv2.put("memo", details.getMemo());
		    cv2.put("last_update", time);
		    cv2.put("mark", details.getMark());
		    cv2.put("IMAGE", details.getImagePath());
		    
		    String	where="_id = " + details.getId();
		    int r=context.getContentResolver().update(blogUri, cv2, where, null);

		    if( r == 0)
		    {
		    	Uri	newUri = context.getContentResolver().insert(blogUri, cv2);
		    	details.setId(Long.valueOf(newUri.getLastPathSegment()));
		    }
		    context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Writes only the until column of the sc row with event's id. If no row has that id, the
	 * inserted row carries just until, and event takes that row's id.
	 */
	void updateUntil(Event event)
	{
		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());

		    ContentValues cv2 = new ContentValues();
		    cv2.put("until", event.getUntil());

		    String	where="_id = " + event.getId();
		    int r=context.getContentResolver().update(scUri, cv2, where, null);

		    if( r == 0)
		    {
		    	Uri	newUri = context.getContentResolver().insert(scUri, cv2);
		    	int newId=Integer.valueOf(newUri.getLastPathSegment());
		    	event.setId(newId);
		    }
		    context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the blog row whose _id is the entry's id.
	 */
	void deleteDetails(DiaryEntry details) 
	{
		String	where="_id = " + details.getId();

		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());
			context.getContentResolver().delete(blogUri, where, null);
			context.getContentResolver().insert(commitUri, new ContentValues());	
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	void deleteEvent(Event e)
	{
		// Removes the event's own row and every row whose original_id text equals its id. For
		// example, id 42 deletes _id = 42 and original_id = '42'.
		String	where="_id = " + e.getId() + " or original_id = '" + e.getId()+"'";

		try
		{
			context.getContentResolver().insert(transactionUri, new ContentValues());
			context.getContentResolver().delete(scUri, where, null);
			context.getContentResolver().insert(commitUri, new ContentValues());
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}
}
