/*
 * Turns content-change notices into alarm refreshes, doing nothing while sync is off and dropping
 * notices closer than 3 seconds apart unless the weather-loaded flag is set.
 */
package com.prisania.t_calendar;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.Date;

class AlarmObserver extends ContentObserver {
	final AlarmService service;
	Long lastChange = 0L;

	public AlarmObserver(AlarmService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {

		if (AlarmSettings.syncEnabled == 0 ) {

			return;

		}

		Long currentTime = new Date().getTime();
		Long diff = currentTime - lastChange;

		boolean weatherLoaded = AlarmSettings.isWeatherLoaded();
		boolean windowPassed = diff >= 3 * 1000;
		if (weatherLoaded || windowPassed) {

			// The flag is cleared so that it lets only one notice past the 3-second window.
			AlarmSettings.setWeatherLoaded(false);
			lastChange = currentTime;
			service.refreshAlarms();

		}

	}

}
