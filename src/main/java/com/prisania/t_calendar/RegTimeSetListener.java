/*
 * Moves the draft's start to the chosen hour and minute, shifts the end by the same amount, then
 * refreshes the buttons and repeat options.
 */
package com.prisania.t_calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class RegTimeSetListener implements TimePickerDialog.OnTimeSetListener{

	final ScRegAct.MyAlertDialogFragment fragment;

	RegTimeSetListener(ScRegAct.MyAlertDialogFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {

		// keep the event length when the start time moves
		Long duration = fragment.activity.eventDraft.getEndDate().getTime() - 
				fragment.activity.eventDraft.getStartDate().getTime(); 
		
		fragment.activity.eventDraft.getStartDate().setHours(hour);
		fragment.activity.eventDraft.getStartDate().setMinutes(minute);
		
		// Duration is measured before the start changes. For example, 10:00 to 11:30 moved to
		// 23:00 ends at 00:30 the next day, which is why the end date button is refreshed too.
		fragment.activity.eventDraft.getEndDate().setTime(fragment.activity.eventDraft.getStartDate().getTime()+ duration);
			
		fragment.activity.endDateButton.setText(
				DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getEndDate()));
		
		fragment.activity.startTimeButton.setText(
				DateFormats.formatHourMinuteOf(fragment.activity.eventDraft.getStartDate()));
		
		fragment.activity.endTimeButton.setText(
				DateFormats.formatHourMinuteOf(fragment.activity.eventDraft.getEndDate()));
		
		fragment.activity.reloadRepeatOptions();

	}
	
}
