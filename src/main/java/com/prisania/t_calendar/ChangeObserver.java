/*
 * Reacts to content changes for ScListAct. It always marks the list dirty, and when sync is
 * enabled it reloads the visible range, throttled by lastChangeTime.
 */
package com.prisania.t_calendar;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.Date;

class ChangeObserver extends ContentObserver {
	
	final ScListAct activity;
	
	/**
	 * Starts at 0, so the first change after creation always passes the 3-second check.
	 */
	Long lastChangeTime = 0L;

	public ChangeObserver(ScListAct activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		
		activity.dirty = true;

		if(AlarmSettings.syncEnabled!=0){

			Long current = new Date().getTime();

			Long elapsed = current - lastChangeTime;

			// reload at most once every 3 seconds unless forced
			if(AlarmSettings.isWeatherLoaded() ||
					elapsed >= 3000L ){
				AlarmSettings.setWeatherLoaded(false);
				lastChangeTime = current;
				activity.reloadRange(activity.viewStart, activity.viewEnd);
			} 
		}

	}
}
