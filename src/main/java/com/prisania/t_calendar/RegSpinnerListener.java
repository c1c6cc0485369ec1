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
		if(activity.initialized){
			activity.initialized = false;
		}else{
			
			// position indexes accountIds, so the spinner entries and accountIds must keep the
			// same order.
			String accountId = activity.accountIds.get(position);
			activity.eventDraft.setGCalendarId(accountId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
