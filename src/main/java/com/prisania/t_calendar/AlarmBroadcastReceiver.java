/*
 * Handles three kinds of broadcast. Boot completion starts AlarmService. The app's own action
 * cancels the notification tagged "CLANDER_AL" with the id from the extras. Any other intent is
 * treated as a fired alarm: its extras rebuild an Event that NotificationHelper shows, and a
 * repeating event restarts the service so the next alarm is scheduled.
 */
package com.prisania.t_calendar;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
				
		Event event = new Event();
		
		String action = intent.getAction();
		if((action != null)&&(action.equals("android.intent.action.BOOT_COMPLETED")))
		{
			Intent serviceIntent = new Intent(context, AlarmService.class);
			context.startService(serviceIntent);
		}
		else if ((action != null)&&(action.equals("com.prisania.t_calendar")))
		{
			// A missing id falls back to 0.
			int notificationId =intent.getExtras().getInt("id",0);			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.cancel("CLANDER_AL", notificationId);
		}
		else
		{
			Bundle extras = intent.getExtras();		
			// These extra keys must match the ones the sender put in the alarm intent.
			event.setId(extras.getInt("alarm_id"));
			event.setTitle(extras.getString("title"));
			event.setLocation(extras.getString("location"));
			event.setMemo(extras.getString("memo"));
			event.setNotifiSoundUrl(extras.getString("notifi_sound_url"));
			event.setRepeat(extras.getInt("repeat"));		
			event.setAllDay(extras.getBoolean("allday"));
			Date start = new Date();
			// stdate is epoch milliseconds.
			start.setTime(extras.getLong("stdate"));
			event.setStartDate(start);
			boolean isTv = extras.getBoolean("isTv", false);
			
			NotificationHelper notificationHelper = new NotificationHelper(context); 
			notificationHelper.showNotification(event, isTv);			
			
			if (event.getRepeat() != 0) {
				// 반복 일정이면 서비스를 다시 시작해 다음 알람을 예약한다.
				Intent serviceIntent = new Intent(context, AlarmService.class);
				context.startService(serviceIntent);
			}
		}	
	}	
}
