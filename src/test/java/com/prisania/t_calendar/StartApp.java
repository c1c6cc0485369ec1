package com.prisania.t_calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part the way Android starts the app. It launches the launcher activity
 * (SplashScreen), lets it hand over to the top screen, prints the top screen's visible texts and
 * writes a picture of it to target/top_screen.png; then it opens the month view as a tap on the
 * calendar button does and writes target/month_view.png. The calendar stand-in is first filled
 * the way a phone's calendar holds data: a Google account's calendar with an event today, and a
 * holiday calendar with a holiday today. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		fillPhoneCalendar(RuntimeEnvironment.getApplication().getContentResolver());
		// the weather's host part: the stand-in weather and geocoding server, and the device's last location
		WeatherServerStandIn.start();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.6812);
		here.setLongitude(139.7671);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		System.out.println("SplashScreen handed over to: " + next.getComponent().getClassName());
		TopViewActivity top = Robolectric.buildActivity(TopViewActivity.class, next).setup().get();
		for (int i = 0; i < 500 && ((TextView) top.findViewById(R.id.temp_label)).length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== top screen ==");
		printTexts(top.getWindow().getDecorView());
		writePicture(top, "target/top_screen.png");

		top.findViewById(R.id.calendar_button).performClick();
		ShadowLooper.idleMainLooper();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		System.out.println("== month view ==");
		printTexts(top.findViewById(R.id.calendar_content));
		writePicture(top, "target/month_view.png");
		WeatherServerStandIn.stop();
	}

	static void fillPhoneCalendar(ContentResolver resolver) {
		ContentValues account = new ContentValues();
		account.put("account_name", "user@example.com");
		account.put("account_type", "com.google");
		account.put("ownerAccount", "user@example.com");
		account.put("name", "user@example.com");
		account.put("calendar_displayName", "user@example.com");
		account.put("calendar_access_level", 700);
		account.put("sync_events", 1);
		long mine = Long.parseLong(resolver.insert(Uri.parse(CalendarUris.calendarsUri()), account).getLastPathSegment());
		ContentValues holidays = new ContentValues();
		holidays.put("account_name", "user@example.com");
		holidays.put("account_type", "com.google");
		holidays.put("name", "日本の祝日");
		holidays.put("calendar_displayName", "日本の祝日");
		holidays.put("calendar_access_level", 200);
		holidays.put("sync_events", 1);
		long holidayId = Long.parseLong(resolver.insert(Uri.parse(CalendarUris.calendarsUri()), holidays).getLastPathSegment());

		Calendar today = Calendar.getInstance();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		ContentValues holiday = new ContentValues();
		holiday.put("calendar_id", holidayId);
		holiday.put("title", "Sample Holiday");
		holiday.put("dtstart", utc.getTimeInMillis());
		holiday.put("dtend", utc.getTimeInMillis() + 86400000L);
		holiday.put("allDay", 1);
		holiday.put("eventTimezone", "UTC");
		resolver.insert(Uri.parse(CalendarUris.eventsUri()), holiday);

		today.set(Calendar.HOUR_OF_DAY, 10);
		today.set(Calendar.MINUTE, 0);
		ContentValues event = new ContentValues();
		event.put("calendar_id", mine);
		event.put("title", "Team meeting");
		event.put("eventLocation", "Room 3");
		event.put("dtstart", today.getTimeInMillis());
		event.put("dtend", today.getTimeInMillis() + 3600000L);
		event.put("allDay", 0);
		event.put("eventTimezone", TimeZone.getDefault().getID());
		resolver.insert(Uri.parse(CalendarUris.eventsUri()), event);
	}

	static void printTexts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				System.out.println((v.getId() == View.NO_ID ? "text" : v.getResources().getResourceEntryName(v.getId())) + ": " + t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}

	static void writePicture(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + path);
	}
}
