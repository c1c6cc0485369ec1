/*
 * Mutable, serializable record of one calendar event, filled column by column by CalendarDao and
 * written back by it. Both constructors start the event on the hour and end it one hour later,
 * take mark from AlarmSettings.defaultMark, and leave id at 0 until the DAO stores a row id.
 * Getters hand out the stored Date objects themselves, so code that changes those objects changes
 * the event.
 */
package com.prisania.t_calendar;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
	
	private	Date startDate=null;
	private	Date endDate=null;
	private	String title="";
	private	String location="";
	private	String memo="";
	private	boolean allDay=false;
	private	String tempHolder=null;
	private	String tempInfo=null;
	private	int notifi=0;
	private	String notifiSoundUrl="";
	private	String notifiSoundTitle="";
	private	int color=-5477595;
	private	String colorHex="#FFac6b25";
	/**
	 * These are null by default, and CalendarDao.updateEvent leaves their columns untouched while
	 * they stay null.
	 */
	private	String gCalendarId=null;
	private	String gEventId=null;
	private	String until=null;
	private	String originalId = null;
	private String mark="";
	
	/**
	 * Stays 0 until loadEvents or insertEvent sets the row id; updateEvent falls back to insert
	 * when no row has this id.
	 */
	private	int id=0;
	private	int repeat;
		
	/**
	 * Example at 14:37:12.345: minutes go to 0, /1000*1000 drops the milliseconds and seconds go
	 * to 0, giving 14:00:00.000, and the end is 15:00:00.000. At 23:xx, setHours(24) rolls the end
	 * to 00:00 the next day.
	 */
	Event()
	{
		startDate=new Date();
		
		startDate.setHours(startDate.getHours());
		startDate.setMinutes(0);
		startDate.setTime(startDate.getTime()/1000*1000);
		startDate.setSeconds(0);
		
		endDate=new Date();
		endDate.setHours(startDate.getHours()+1);
		endDate.setMinutes(0);
		endDate.setSeconds(0);
		endDate.setTime(endDate.getTime()/1000*1000);
		repeat=0;
		mark=AlarmSettings.defaultMark;
	}

	/**
	 * The passed date itself becomes the start and is changed in place, so the caller's Date is
	 * truncated to the hour too. The end is a clone, a separate object.
	 */
	Event(Date date)
	{
		startDate=date;
		
    	startDate.setHours(startDate.getHours());
    	startDate.setMinutes(0);
    	startDate.setTime(startDate.getTime()/1000*1000);
    	startDate.setSeconds(0);
    	
		endDate=(Date)date.clone();
		endDate.setHours(startDate.getHours()+1);
    	endDate.setMinutes(0);
    	endDate.setSeconds(0);
    	endDate.setTime(endDate.getTime()/1000*1000);
    	
    	repeat=0;
    	mark=AlarmSettings.defaultMark;
    }
	
	public Date getStartDate() 
	{
		return startDate;
	}
	
	/**
	 * Only 1 means all-day; 0 and every other value clear the flag, matching getAllDay's 1 or 0.
	 */
	public void setAllDayFlag(int i) 
	{
		if(i==1)
			allDay=true;
		else
			allDay=false;
	}
	
	public void setTitle(String title) 
	{
		this.title=title;
	}
	
	public void setStartDate(Date date) 
	{
		this.startDate=date;
	}
	
	public void setAllDay(boolean b) 
	{
		this.allDay=b;
	}

	public Date getEndDate() 
	{
		return endDate;
	}
	
	public void setRepeat(int r) 
	{
		this.repeat=r;
	}
	
	public void setLocation(String s) 
	{
		this.location=s;
	}
	
	public void setEndDate(Date date) 
	{
		this.endDate=date;
	}

	public String getTitle() 
	{
		return title;
	}
	
	public void setColor(int c) 
	{
		this.color=c;
	}
	
	public void setMemo(String s) 
	{
		this.memo=s;
	}
	
	public String getLocation() 
	{
		return location;
	}
	
	public void setNotifi(int notifyId) 
	{
		this.notifi=notifyId;
	}
	
	public void setGCalendarId(String id) 
	{
		this.gCalendarId=id;
	}

	public String getMemo() 
	{
		return memo;
	}
	
	public void setId(int i) 
	{
		this.id=i;
	}
	
	public void setGEventId(String id) 
	{
		this.gEventId=id;
	}
	
	public boolean isAllDay() 
	{
		return allDay;
	}
	
	public int getAllDay() 
	{
		return allDay ? 1 : 0;
	}
	
	public void setNotifiSoundTitle(String soundTitle) 
	{
		this.notifiSoundTitle=soundTitle;
	}
	
	public void setNotifiSoundUrl(String soundUrl) 
	{
		this.notifiSoundUrl=soundUrl;
	}
	
	public int getRepeat() 
	{
		return repeat;
	}

	public void setUntil(String s) 
	{
		this.until=s;
	}
	
	public int getColor() 
	{
		return color;
	}
	
	public void setOriginalId(String s) 
	{
		this.originalId = s;
	}
	
	public int getNotifi() 
	{
		return notifi;
	}
	
	public void setMark(String s) 
	{
		this.mark = s;
	}
	
	public String getGCalendarId() 
	{
		return gCalendarId;
	}
	
	public String getGEventId() 
	{
		return gEventId;
	}
	
	public String getNotifiSoundUrl() 
	{
		return notifiSoundUrl;
	}
	
	public String getNotifiSoundTitle() 
	{
		return notifiSoundTitle;
	}
	
	public int getId() 
	{
		return id;
	}
	
	public String getUntil() 
	{
		return until;
	}

	public String getOriginalId() 
	{
		return originalId;
	}

	public String getMark() 
	{
		return mark;
	}
}
