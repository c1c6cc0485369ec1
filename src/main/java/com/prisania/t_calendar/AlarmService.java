/*
 * On each start the service reloads alarm settings, arms itself to run again one day later, loads
 * events for the next four days and schedules reminders for events with notification on. onCreate
 * registers a content observer on the events URI and onDestroy removes it. refreshAlarms relies on
 * loadEvents to set eventSource before reading it.
 */
package com.prisania.t_calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmService extends Service{

	/**
	 * One day: 86,400,000 ms.
	 */
	private int intervalMillis = 1000 * 60 * 60 * 24;
	private DayDataSet eventSource = null;
	private AlarmObserver observer;
	private Handler handler;
	private ContentResolver resolver;
	Context context;
	ArrayList<Event> alarms;
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		
		handler = new Handler();
		resolver = this.context.getContentResolver();
		observer = new AlarmObserver(this, handler);
		
		Uri uri = Uri.parse(CalendarUris.eventsUri());
		resolver.registerContentObserver(uri, true, observer);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		resolver.unregisterContentObserver(observer);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
				
		AlarmSettings.initialized = false;
		AlarmSettings.loadSettings(this);
		refreshAlarms();		
	}

	final void refreshAlarms() {
		scheduleAlarm(this.context, intervalMillis);
		AlarmScheduler scheduler = new AlarmScheduler(this);
		HashMap<Object, String> vcalMap = new HashMap<Object, String>();
		Long start = System.currentTimeMillis();
		// Four days ahead: the int product 345,600,000 fits in an int.
		Long end = start + (intervalMillis * 4);
		loadEvents(start, end);

		ArrayList<EventItem> alarmEvents = eventSource.getEvents(start, end);
		
		for(int i = 0; i < alarmEvents.size(); i++) {
			Event event = alarmEvents.get(i).span;
			
			if(event != null && event.getNotifi() != 0) {
				switch(event.getRepeat()) {
				case 0:
					scheduler.scheduleReminder(alarmEvents.get(i), true);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					// 반복 일정은 같은 일정에 한 번만 예약한다.
					if(!vcalMap.containsKey(event.getId()))
					{
						// An occurrence that fails to schedule does not record the id, so a later
						// occurrence of the same event gets a try.
						if(scheduler.scheduleReminder(alarmEvents.get(i), true))
						{
							vcalMap.put(event.getId(), "");
						}
					}
					break;
				}
			}
		}		
	}
	
	/**
	 * Schedules next alarm
	 * 
	 */
	private void scheduleAlarm(Context context, int interval_millis) {
		Intent intent = new Intent(context, AlarmService.class);
		// Request code 0 with the same intent yields a matching PendingIntent each time, so
		// AlarmManager replaces the earlier alarm instead of adding another.
		PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarm_manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarm_manager.set(AlarmManager.RTC, System.currentTimeMillis()+1+interval_millis, pending);
	}

	/**
	 * Fills alarms, queries the items in the range, annotates them, wraps them in the day data and
	 * starts a sync task on a new thread on each call; it always returns true.
	 */
	boolean loadEvents(Long startMillis, Long endMillis) 
	{
		alarms = new ArrayList<Event>();
    	(new EventFilter(context)).queryNotifiedEvents(context, alarms, startMillis, endMillis);
    	
    	ArrayList<EventItem> items = EventQuery.query(context, resolver, startMillis, endMillis, null);
    	
    	EventAnnotator.annotate(items, alarms);
    	
    	this.eventSource = new DayListData(items);
    	
    	EventSyncTask task = new EventSyncTask(this);
		new Thread(task).start();

		return true;
	}
	
}
