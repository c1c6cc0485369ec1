/*
 * Hides the reminder container while the first spinner entry is selected and shows it for any
 * other; when nothing is selected, the visibility is left as it was.
 */
package com.prisania.t_calendar;

import android.view.View;
import android.widget.AdapterView;

class RegVisibilityListener implements AdapterView.OnItemSelectedListener {

	final ScRegAct activity;

	RegVisibilityListener(ScRegAct activity){
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if(position==0){
			activity.reminderContainer.setVisibility(View.GONE);
		}else{
			activity.reminderContainer.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
