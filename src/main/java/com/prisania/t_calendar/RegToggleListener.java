package com.prisania.t_calendar;

import android.view.View;
import android.widget.CompoundButton;

class RegToggleListener implements CompoundButton.OnCheckedChangeListener {

	final ScRegAct activity;

	RegToggleListener(ScRegAct activity){
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {

		// Time buttons are hidden while the draft is all-day. Repeat options are reloaded after every
		// toggle.
		activity.eventDraft.setAllDay(isChecked);

		if(isChecked){
			activity.startTimeButton.setVisibility(View.GONE);
			activity.endTimeButton.setVisibility(View.GONE);
		}else{
			activity.startTimeButton.setVisibility(View.VISIBLE);
			activity.endTimeButton.setVisibility(View.VISIBLE);
		}

		activity.reloadRepeatOptions();

	}

}
