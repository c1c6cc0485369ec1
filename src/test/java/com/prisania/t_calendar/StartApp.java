package com.prisania.t_calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part the way Android starts the app. It launches the launcher activity
 * (SplashScreen), lets it hand over to the top screen, prints the top screen's visible texts and
 * writes a picture of it to target/top_screen.png; then it opens the month view as a tap on the
 * calendar button does and writes target/month_screen.png. The providers first get the device's
 * data, and the weather's host part runs: the stand-in weather and geocoding server and the
 * device's last location. Run: mvn test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		putDeviceData();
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
		// the user opens the month view by the calendar button
		top.findViewById(R.id.calendar_button).performClick();
		MonthAct month = (MonthAct) top.getSupportFragmentManager().findFragmentById(R.id.calendar_content);
		for (int i = 0; i < 500 && (i < 5 || month.locked); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		System.out.println("== month view ==");
		printTexts(month.getView());
		writePicture(top, "target/month_screen.png");
		WeatherServerStandIn.stop();
	}

	/** The device's data: a holiday calendar with a holiday early this month, a calendar with two events today, and a diary entry today. */
	static void putDeviceData() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "日本の祝日");
		v.put("calendar_access_level", 200);
		String holidays = resolver.insert(Uri.parse("content://com.android.calendar/calendars"), v).getLastPathSegment();
		v.put("name", "me");
		v.put("calendar_access_level", 700);
		String mine = resolver.insert(Uri.parse("content://com.android.calendar/calendars"), v).getLastPathSegment();
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		putEvent(resolver, holidays, "Holiday", day.getTimeInMillis(), day.getTimeInMillis() + 86400000L, 1);
		day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 0);
		putEvent(resolver, mine, "Meeting", day.getTimeInMillis(), day.getTimeInMillis() + 3600000L, 0);
		putEvent(resolver, mine, "Lunch", day.getTimeInMillis() + 3 * 3600000L, day.getTimeInMillis() + 4 * 3600000L, 0);
		DiaryEntry diary = new DiaryEntry();
		diary.setTitle("Walk in the park");
		diary.setDate(day.getTime());
		diary.setMark("05");
		new CalendarDao(RuntimeEnvironment.getApplication()).insertDetails(diary);
	}

	static void putEvent(ContentResolver resolver, String calendar, String title, long start, long end, int allDay) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", calendar);
		v.put("title", title);
		v.put("dtstart", start);
		v.put("dtend", end);
		v.put("allDay", allDay);
		resolver.insert(Uri.parse("content://com.android.calendar/events"), v);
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
