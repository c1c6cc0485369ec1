/*
 * Saves the chosen spinner position as the theme index, then has the activity apply it. setTheme
 * runs first, so the new index is stored before applyTheme.
 */
package com.prisania.t_calendar;

import android.view.View;
import android.widget.AdapterView;

class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PhotoSettingAct activity;
	
	ThemeSpinnerListener(PhotoSettingAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		ThemeManager.setTheme(activity.context, position);
		activity.applyTheme();
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}
}
