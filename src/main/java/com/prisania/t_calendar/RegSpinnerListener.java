package com.prisania.t_calendar;

import android.view.View;
import android.widget.AdapterView;

class RegSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final ScRegAct activity;
	
	RegSpinnerListener(ScRegAct activity){
		this.activity = activity;
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
		// the first selection comes from setup and is skipped
		if(activity.firstSelectionPending){
			activity.firstSelectionPending = false;
		}else{
			
			// position indexes calendarIds, so the spinner entries and calendarIds must keep the
			// same order.
			String calendarId = activity.calendarIds.get(position);
			activity.eventDraft.setGCalendarId(calendarId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
