package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.KindedPendingIntent.class)
public class ReminderTest {
	/**
	 * On Android a broadcast PendingIntent and a service one of the same intent are two alarms
	 * (AlarmScheduler sets both); Robolectric's equals ignores the kind, so one replaced the other.
	 */
	@Implements(PendingIntent.class)
	public static class KindedPendingIntent extends ShadowPendingIntent {
		/**
		 * Two shadows are equal only when the base comparison holds and both intents are
		 * broadcasts or both are not; the short-circuit means o is cast only after the base
		 * comparison accepted it.
		 */
		@Implementation
		@Override
		public boolean equals(Object o) {
			return super.equals(o) && isBroadcast() == ((ShadowPendingIntent) Shadow.extract(o)).isBroadcast();
		}
	}

	/**
	 * Milliseconds: MINUTE is 60,000 and DAY is 86,400,000.
	 */
	static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	Context context = RuntimeEnvironment.getApplication();
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Read once per test, so expected trigger times computed from it match the times the events
	 * were saved with.
	 */
	long now;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		now = System.currentTimeMillis();
	}

	/** An event in the calendar with its local copy, as ScRegAct saves one. */
	Event saved(String title, long start, int notifi, int repeat, String rrule) {
		// Calendar id 1 and a one-hour span; the provider's new row id is stored as a string on
		// the local copy, which links the two.
		long id = DataTest.calendarEvent(context, 1, title, start, start + HOUR, rrule, 0);
		return DataTest.localEvent(context, title, start, notifi, repeat, String.valueOf(id));
	}

	/** The reminder alarms set, by title. */
	HashMap<String, ScheduledAlarm> reminders() {
		HashMap<String, ScheduledAlarm> map = new HashMap<String, ScheduledAlarm>();
		// Non-broadcast alarms, such as the service's restart, are skipped; if two alarms share a
		// title, the one listed last is kept.
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			if (shadowOf(a.operation).isBroadcast()) map.put(shadowOf(a.operation).getSavedIntent().getStringExtra("title"), a);
		}
		return map;
	}

	/**
	 * Polls up to 250 times at 20 ms, about five seconds, then returns without failing, leaving
	 * the caller's assertion to report a timeout.
	 */
	static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
	}

	/** The service sets one alarm per reminder at its lead time, none without reminder or past, and queues its restart. */
	@Test
	public void serviceSetsRemindersAndQueuesItsRestart() {
		// With notifi 4 the alarm is expected 30 minutes before the start, as asserted below.
		saved("Meeting", now + 2 * HOUR, 4, 0, null);
		// notifi 0 and an already started event should set no alarm, so only Meeting and Daily are
		// expected.
		saved("Silent", now + 3 * HOUR, 0, 0, null);
		saved("Begun", now - 10 * MINUTE, 4, 0, null);
		Event daily = saved("Daily", now + 5 * HOUR, 9, 1, "FREQ=DAILY");
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

		HashMap<String, ScheduledAlarm> set = reminders();
		// The key set is the failure message, showing which titles did get alarms.
		assertEquals(set.keySet().toString(), 2, set.size());
		assertEquals(now + 2 * HOUR - 30 * MINUTE, set.get("Meeting").triggerAtTime);
		// Daily's expected trigger is read from the saved event's start date rather than
		// recomputed from now.
		assertEquals(daily.getStartDate().getTime(), set.get("Daily").triggerAtTime);
		boolean restart = false;
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// The restart is an alarm aimed at AlarmService set about a day ahead; the one-minute
			// slack absorbs the time that passed after now was read.
			restart |= i.getComponent().getClassName().equals(AlarmService.class.getName()) && a.triggerAtTime > now + DAY - MINUTE;
		}
		assertTrue(restart);

		// A change in the calendar refreshes the alarms.
		saved("Call", now + 4 * HOUR, 2, 0, null);
		// Idling the main looper delivers the provider's change notice, after which the service
		// reschedules; Call's notifi 2 is expected to give a 10-minute lead.
		ShadowLooper.idleMainLooper();
		assertEquals(now + 4 * HOUR - 10 * MINUTE, reminders().get("Call").triggerAtTime);
	}

	/** The alarm's broadcast posts the reminder that opens the top screen on the event's day; a repeating one restarts the service. */
	@Test
	public void alarmBroadcastPostsNotificationOpeningTheDay() {
		Event meeting = saved("Meeting", now + 2 * HOUR, 4, 0, null);
		Event trip = saved("Trip", now + 2 * DAY, 4, 0, null);
		saved("Daily", now + 5 * HOUR, 9, 1, "FREQ=DAILY");
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		HashMap<String, ScheduledAlarm> set = reminders();

		// Delivers the saved intent of Meeting's alarm directly, as if the alarm had fired.
		new AlarmBroadcastReceiver().onReceive(context, shadowOf(set.get("Meeting").operation).getSavedIntent());
		// Notifications are posted under the tag "CLANDER_AL" with the local event's id as their
		// id.
		Notification n = shadowOf(notificationManager).getNotification("CLANDER_AL", meeting.getId());
		assertEquals("Meeting", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TopViewActivity.class.getName(), open.getComponent().getClassName());
		// intDay holds the event's local date as an int in the yyyyMMdd pattern.
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(now + 2 * HOUR))), open.getIntExtra("intDay", 0));
		// A non-repeating reminder must not start the service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// a second reminder on another day opens its own day; the first still opens the first
		new AlarmBroadcastReceiver().onReceive(context, shadowOf(set.get("Trip").operation).getSavedIntent());
		Notification t = shadowOf(notificationManager).getNotification("CLANDER_AL", trip.getId());
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(now + 2 * DAY))), shadowOf(t.contentIntent).getSavedIntent().getIntExtra("intDay", 0));
		// The first notification's intent is read again after Trip's was posted, showing that the
		// second post did not overwrite Meeting's day.
		assertEquals(open.getIntExtra("intDay", 0), shadowOf(n.contentIntent).getSavedIntent().getIntExtra("intDay", 0));

		new AlarmBroadcastReceiver().onReceive(context, shadowOf(set.get("Daily").operation).getSavedIntent());
		// Daily has repeat 1, so its broadcast is expected to start AlarmService again.
		assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Boot starts the service; the app's own action cancels the notification with that id. */
	@Test
	public void bootStartsServiceAndCancelActionRemovesNotification() {
		new AlarmBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Ids 5 and 6 are posted directly, without alarms, so the cancel can be shown to remove
		// only its own id.
		for (int id = 5; id <= 6; id++) {
			Event e = new Event();
			e.setId(id);
			e.setTitle("Reminder " + id);
			new NotificationHelper(context).showNotification(e, false);
		}
		// The cancel action string is the package name, with the notification id in the "id"
		// extra.
		new AlarmBroadcastReceiver().onReceive(context, new Intent("com.prisania.t_calendar").putExtra("id", 5));
		assertNull(shadowOf(notificationManager).getNotification("CLANDER_AL", 5));
		assertNotNull(shadowOf(notificationManager).getNotification("CLANDER_AL", 6));
	}

	/** Deleting the event from the calendar cancels its alarm and removes its local copy (the service's sync). */
	@Test
	public void deletedEventLosesItsAlarm() throws Exception {
		Event meeting = saved("Meeting", now + 2 * HOUR, 4, 0, null);
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		assertNotNull(reminders().get("Meeting"));

		// Deleting the provider row by its id is what the service's sync must notice.
		context.getContentResolver().delete(Uri.parse(CalendarUris.eventsUri() + "/" + meeting.getGEventId()), null, null);
		ShadowLooper.idleMainLooper();
		// Polls rather than asserting at once, allowing up to about five seconds for the alarm to
		// be cancelled.
		waitUntil(() -> reminders().isEmpty());
		assertTrue(reminders().isEmpty());
		ArrayList<Event> left = new ArrayList<Event>();
		// A null selection loads every local copy, so an empty result means the sync removed
		// Meeting's copy.
		new CalendarDao(context).loadEvents(null, CalendarEventManager.localColumns, left);
		assertEquals(0, left.size());
	}
}
