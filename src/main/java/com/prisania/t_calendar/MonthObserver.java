/*
 * Reloads a month page in the background on content changes when it has a model and sync is
 * enabled, dropping notifications within 3 seconds of the last reload unless events are marked
 * loaded.
 */
package com.prisania.t_calendar;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.Date;

class MonthObserver extends ContentObserver {
	final MonthPage month;
	Long lastChangeTime = Long.valueOf(0);

	public MonthObserver(MonthPage month, Handler handler) {
		super(handler);
		this.month = month;
	}

	@Override
	public void onChange(boolean selfChange) {

		if (month.monthModel != null && AlarmSettings.syncEnabled != 0) {

			Long currentTime = new Date().getTime();
			Long delta = currentTime - lastChangeTime;
			// Debounce interval. We might get many change notifications at once
			if (AlarmSettings.isEventsLoaded() || delta >= 3000) {

				if (month.rootView != null) {
					// Clearing the flag makes further notifications within 3 seconds get dropped
					// until events are marked loaded again.
					AlarmSettings.setEventsLoaded(false);
					lastChangeTime = currentTime;

					month.loadInBackground();
				}

			}
		}

	}
}
