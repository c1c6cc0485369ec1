package com.prisania.t_calendar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

/**
 * Listens to the GPS from construction. The first fix stops the listening, and the weather for it
 * is fetched off the UI thread and shown on it.
 */
class GpsListenerTask implements LocationListener {
	final TopViewActivity activity;
	private LocationManager locationManager;

	GpsListenerTask(TopViewActivity activity) {
		this(activity, LocationManager.GPS_PROVIDER);
	}

	GpsListenerTask(TopViewActivity activity, String provider) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Built off the UI thread (resolveLocation runs in a background task), so the fixes are
		// delivered on the main looper.
		locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(final Location location) {
		locationManager.removeUpdates(this);
		new Thread(new Runnable() {
			public void run() {
				final String json = TopViewActivity.weatherForLocation(activity, location);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// resolveLocation hid the panel while it had no location
						activity.findViewById(R.id.clock_weather).setVisibility(View.VISIBLE);
						TopViewActivity.deliverWeather(activity, json);
					}
				});
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
