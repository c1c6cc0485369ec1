/*
 * Applies a date chosen in the end-date picker to the draft event, keeping the end's time of day,
 * and refreshes the end buttons and repeat options.
 */
package com.prisania.t_calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Date;

class RegDateSetListener implements DatePickerDialog.OnDateSetListener{
	
	final ScRegAct.MyAlertDialogFragment fragment;

	RegDateSetListener(ScRegAct.MyAlertDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker view, int yr, int mnth,
			int day) {

		// Working on a clone leaves the draft's end untouched until the new value has been checked
		// against the start.
		Date newEndDate = (Date) fragment.activity.eventDraft.getEndDate().clone();
		
		newEndDate.setYear(yr - 1900);
		newEndDate.setDate(day);
		
		newEndDate.setMonth(mnth);
		newEndDate.setDate(day);
		
		// an end date before the start falls back to the start date
		if(newEndDate.after(fragment.activity.eventDraft.getStartDate())){
			fragment.activity.eventDraft.setEndDate(newEndDate);
			
			fragment.activity.endDateButton.setText(
					DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getEndDate()));
			
		}else{
			
			fragment.activity.eventDraft.setEndDate(
					(Date)fragment.activity.eventDraft.getStartDate().clone());

			fragment.activity.endDateButton.setText(
					DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getEndDate()));

			if(!fragment.activity.eventDraft.isAllDay()){
				fragment.activity.endTimeButton.setText(
						DateFormats.formatHourMinuteOf(fragment.activity.eventDraft.getEndDate()));
			}
		}

		fragment.activity.reloadRepeatOptions();

	}
	
}
