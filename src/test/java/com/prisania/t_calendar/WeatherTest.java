/*
 * Each test starts the app as the launcher would, waits for the work it posts, then reads the top
 * screen's labels. The expected numbers come from WeatherServerStandIn.given, which every test
 * reads after its waits. Location comes through the shadow LocationManager, network through the
 * shadow ConnectivityManager, and unit and on/off settings through the "setup" preferences.
 * Settings written in a test carry over to that test's later starts.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The top screen's weather against the stand-in weather and geocoding server (WeatherServerStandIn). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * JUnit makes a new instance for every test, so these always refer to the running test's
	 * application.
	 */
	Context app = RuntimeEnvironment.getApplication();
	LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void startServer() throws Exception {
		// Cleared before every start so that the assertNull in
		// panelHiddenWithoutReadableAnswerNetworkOrWeather cannot see a value left by an earlier
		// test.
		WeatherServerStandIn.given = null;
		WeatherServerStandIn.start();
	}

	@After
	public void stopServer() {
		WeatherServerStandIn.stop();
	}

	static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 1000 times, 10 ms apart, so about 10 seconds. It returns silently when
		// time runs out, so the assertions that follow report the failure.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Runs the work queued on the main thread, such as results posted back from background
			// threads; without this the views would never change.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Starts the app as the launcher does and returns the top screen it opens. */
	TopViewActivity start() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found; the wait covers a
		// start that only happens after posted work has run.
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Built from the splash's own intent, so the top screen gets whatever extras the splash
		// put in it.
		return Robolectric.buildActivity(TopViewActivity.class, next[0]).setup().get();
	}

	static String text(TopViewActivity top, int id) {
		return ((TextView) top.findViewById(id)).getText().toString();
	}

	static int celsius(int f) {
		// Rounds the same way the labels are expected to. For example, 77 F gives 45 / 1.8 = 25,
		// and 33 F gives 0.556, which rounds to 1.
		return Math.round((f - 32) / 1.8f);
	}

	/** A known location shows the server's weather for it in the chosen unit; the month grid shows today's stored icon. */
	@Test
	public void lastLocationShowsServersWeatherInChosenUnit() throws Exception {
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(35.6812, 139.7671));
		TopViewActivity top = start();
		await(() -> text(top, R.id.temp_label).length() > 0);
		// Read after the wait so it holds the values served for this start. Indices 0 to 2 are
		// current, high and low in Fahrenheit, 3 is humidity and 4 is the icon number, as the
		// assertions below use them.
		int[] f = WeatherServerStandIn.given;
		assertEquals(celsius(f[0]) + "\u2103", text(top, R.id.temp_label));
		assertEquals(celsius(f[1]) + "\u2103", text(top, R.id.high_label));
		assertEquals(celsius(f[2]) + "\u2103", text(top, R.id.low_label));
		assertEquals("(" + f[3] + "%)", text(top, R.id.humidity_label));

		// commit writes synchronously, so the next start already reads false, which the assertions
		// show means Fahrenheit.
		app.getSharedPreferences("setup", 0).edit().putBoolean("Weather Unit", false).commit();
		TopViewActivity second = start();
		await(() -> text(second, R.id.temp_label).length() > 0);
		assertEquals(f[0] + "\u2109", text(second, R.id.temp_label));
		assertEquals(f[1] + "\u2109", text(second, R.id.high_label));

		// back from the settings with Celsius chosen, the weather is fetched again off the UI thread
		app.getSharedPreferences("setup", 0).edit().putBoolean("Weather Unit", true).commit();
		second.onActivityResult(201, Activity.RESULT_CANCELED, null);
		// Still Fahrenheit right after the call, which shows the refetch does not run on the
		// calling thread.
		assertEquals(f[0] + "\u2109", text(second, R.id.temp_label));
		await(() -> text(second, R.id.temp_label).endsWith("\u2103"));
		assertEquals(celsius(f[0]) + "\u2103", text(second, R.id.temp_label));

		// a later run's month grid shows the icon stored for today
		second.findViewById(R.id.calendar_button).performClick();
		MonthPage month = ((MonthAct) second.getSupportFragmentManager().findFragmentById(R.id.calendar_content)).getCurrentMonth();
		int today = month.getSelectedPosition();
		// Each cell's icon view is found by an id built from "wicon" and the cell's position.
		ImageView icon = (ImageView) month.cells[today].findViewById(app.getResources().getIdentifier("wicon" + today, "id", app.getPackageName()));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(app.getResources().getIdentifier("ic_weather" + f[4], "drawable", app.getPackageName()), shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** With no known location the panel waits hidden; the GPS listener's first fix shows the weather and ends the listening. */
	@Test
	public void firstGpsFixShowsWeather() throws Exception {
		TopViewActivity top = start();
		View panel = top.findViewById(R.id.clock_weather);
		// Waits for the GPS listener as well, because simulateLocation only reaches listeners that
		// are already registered.
		await(() -> panel.getVisibility() == View.GONE && !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(View.GONE, panel.getVisibility());
		shadowOf(locations).simulateLocation(at(43.0621, 141.3544));
		await(() -> text(top, R.id.temp_label).length() > 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(celsius(WeatherServerStandIn.given[0]) + "\u2103", text(top, R.id.temp_label));
		// The listener is gone after the first fix.
		assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** An answer that names no place, no network, or weather off: the panel is hidden. */
	@Test
	public void panelHiddenWithoutReadableAnswerNetworkOrWeather() throws Exception {
		// Latitude 95 lies outside the valid range of -90 to 90.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(95, 0));
		TopViewActivity top = start();
		await(() -> top.findViewById(R.id.clock_weather).getVisibility() == View.GONE);
		assertEquals(View.GONE, top.findViewById(R.id.clock_weather).getVisibility());
		assertEquals("", text(top, R.id.temp_label));

		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(35.6812, 139.7671));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View panel = start().findViewById(R.id.clock_weather);
		await(() -> panel.getVisibility() == View.GONE);
		assertEquals(View.GONE, panel.getVisibility());
		// To pass, given must still be null after both starts in this test.
		assertNull(WeatherServerStandIn.given);

		app.getSharedPreferences("setup", 0).edit().putBoolean("On Weather Info", false).commit();
		// Checked straight after start with no wait, so the panel must already be hidden once
		// setup finishes.
		assertEquals(View.GONE, start().findViewById(R.id.clock_weather).getVisibility());
	}
}
