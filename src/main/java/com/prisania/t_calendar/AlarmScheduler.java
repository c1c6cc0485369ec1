/*
 * Sets and cancels AlarmManager alarms for calendar events. scheduleReminder turns an item's
 * notification code into a trigger time and shifts all-day items for daylight time. It then hands
 * that time to scheduleAlarm, which packs the event's fields into an intent for the broadcast
 * receiver. cancelAlarm rebuilds a matching intent so the system finds and drops the alarm for
 * that id.
 */
package com.prisania.t_calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.util.Date;
import java.util.TimeZone;

public class AlarmScheduler {

	private Context context;

	AlarmScheduler(Context context) {
		this.context = context;
	}

	/**
	 * Intents differ only by the type "alarm" plus id, so each id gets its own PendingIntent
	 * despite the shared request code 0; FLAG_UPDATE_CURRENT replaces the extras of an earlier
	 * alarm for the same id.
	 */
	private void scheduleAlarm(int id, Long atTime, Event info) {

		// acquire an intent and broadcast receiver
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setType("alarm" + String.valueOf(id));
		intent.putExtra("alarm_id", id);

		intent.putExtra("title", info.getTitle());
		intent.putExtra("location", info.getLocation());
		intent.putExtra("memo", info.getMemo());
		intent.putExtra("notifi_sound_url", info.getNotifiSoundUrl());
		intent.putExtra("repeat", info.getRepeat());
		intent.putExtra("allday", info.isAllDay());
		intent.putExtra("stdate", info.getStartDate().getTime());
		
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, atTime, sender);

		// Besides the reminder, a service PendingIntent built from the same intent is set for the
		// current moment.
		Date now = new Date();
		PendingIntent serviceSender = PendingIntent.getService(context,0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, now.getTime() ,serviceSender);

	}

	void cancelAlarm(int id) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("alarm_id", id);
		// Extras are ignored when intents are matched, so only the component and this type must
		// equal those used in scheduleAlarm.
		intent.setType("alarm" + String.valueOf(id));
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Returns false and sets nothing when the item has no span, its notification code is 0, or its
	 * start has already passed.
	 */
	boolean scheduleReminder(EventItem item, boolean future) {
		boolean scheduled = false;

		if (item.span == null) {
			scheduled = false;
		} else if (item.span.getNotifi() == 0) {
			scheduled = false;
		} else if (item.start < System.currentTimeMillis()) {
			scheduled = false;
		} else {

			Long alarmTime = 0L;
			// Codes 1 to 8 fire 5, 10, 15, 30, 45, 60, 180 or 1440 minutes before start, and 9
			// fires at start; any other code leaves alarmTime at 0. Example: code 4 with a 10:00
			// start gives 9:30.
			switch (item.span.getNotifi()) {
			case 1:
				alarmTime = item.start - (5 * 60 * 1000);
				break;
			case 2:
				alarmTime = item.start - (10 * 60 * 1000);
				break;
			case 3:
				alarmTime = item.start - (15 * 60 * 1000);
				break;
			case 4:
				alarmTime = item.start - (30 * 60 * 1000);
				break;
			case 5:
				alarmTime = item.start - (45 * 60 * 1000);
				break;
			case 6:
				alarmTime = item.start - (60 * 60 * 1000);
				break;
			case 7:
				alarmTime = item.start - (180 * 60 * 1000);
				break;
			case 8:
				alarmTime = item.start - (1440 * 60 * 1000);
				break;
			case 9:
				alarmTime = item.start;
				break;

			}

			// 指定の日時のDateオブジェクトを生成
			Date targetDate = new Date();
			targetDate.setTime(alarmTime);

			// For all-day items whose trigger falls in daylight time in the device zone, the
			// trigger moves one more hour earlier.
			if (item.allDay == 1) {
				TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
				boolean summer = tz.inDaylightTime(targetDate);
				if (summer) {
					alarmTime = alarmTime - (60 * 60 * 1000);
				}
			}

			// With future set, a trigger that has already passed is skipped; without it the alarm
			// is set anyway, and AlarmManager fires a past time at once.
			if (future) {
				if (System.currentTimeMillis() < alarmTime) {
					this.scheduleAlarm(item.span.getId(), alarmTime,
							item.span);
					scheduled = true;
				}
			}
			else
			{
				this.scheduleAlarm(item.span.getId(), alarmTime, item.span);
				scheduled = true;
			}

		}

		return scheduled;

	}

}
