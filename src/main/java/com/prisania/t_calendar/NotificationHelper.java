/*
 * Posts a status-bar notification for an event reminder, with sound, vibration and a green LED,
 * that opens the top view at the event's day when tapped.
 */
package com.prisania.t_calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import java.util.TimeZone;

public class NotificationHelper {

	private NotificationManager notificationManager;

	private int reminderInterval = 1000 * 60 * 30;

	private Context appContext;

	NotificationHelper(Context context) {

		appContext = context.getApplicationContext();
	}

	void showNotification(Event info,boolean isTv) {

		notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = info.getTitle();
		CharSequence contentTitle = info.getTitle();

		long when = System.currentTimeMillis();

		Notification note = new Notification(R.drawable.chart, tickerText, when);
		note.sound = Uri.parse(info.getNotifiSoundUrl());
		// The pattern is off/on times in ms: start at once, then three 200 ms buzzes with 100 ms
		// gaps.
		long[] vibrate = { 0, 200, 100, 200, 100, 200 };
		note.vibrate = vibrate;

		// 通知時のLEDの点灯色を決定します。
		note.ledARGB = Color.argb(255, 0, 255, 0);
		note.ledOnMS = 300; // ミリ秒単位でLEDを点灯
		note.ledOffMS = 2000; // ミリ秒単位でLEDを消灯発光する周期を決定します。

		// 常に通知時のLEDの点灯を有効にするフラグ
		note.flags |= Notification.FLAG_SHOW_LIGHTS;

		// タップされたら通知を自動的に消すフラグを設定します。
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		// A null location or memo appears here as the text "null".
		String contentText = info.getLocation() + " " + info.getMemo();

		Intent intent = new Intent(appContext, TopViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// intDay comes from the start time, with the device's default zone id passed for both zone
		// arguments.
		intent.putExtra("intDay", (DateFormats.toZonedDateInt (info.getStartDate().getTime(), TimeZone
				.getDefault().getID(), TimeZone.getDefault().getID())));

		// Using the event id as the request code gives each event its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, info.getId(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		note.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);

		// Tag and id together identify the notification, so a later reminder for the same event
		// replaces the one already shown.
		notificationManager.notify("CLANDER_AL", info.getId(), note);

	}
}
