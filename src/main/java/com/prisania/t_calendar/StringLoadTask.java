/*
 * Runs resolveLocation on a background thread and hands the resulting string to deliverWeather on
 * the UI thread.
 */
package com.prisania.t_calendar;

import android.os.AsyncTask;

class StringLoadTask extends AsyncTask<Void, Void, String> {
	final TopViewActivity activity;
	
	StringLoadTask(TopViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... args) {
		return activity.resolveLocation();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		TopViewActivity.deliverWeather(activity, result);
	}	
}
