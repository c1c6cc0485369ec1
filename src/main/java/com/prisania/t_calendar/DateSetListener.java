/*
 * Moves the draft event to the picked date while keeping its time of day and its length, then
 * refreshes both date buttons and the repeat options.
 */
package com.prisania.t_calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final ScRegAct.MyAlertDialogFragment fragment;
	DateSetListener(ScRegAct.MyAlertDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) 
	{	
		// The length is taken before the start changes and added back afterwards. The first
		// setDate stops a day such as 31 from overflowing the new month, and the second restores
		// the day if the first overflowed: Jan 31 to Apr 30 ends on Apr 30, not May 1.
		Long	duration=fragment.activity.eventDraft.getEndDate().getTime()-fragment.activity.eventDraft.getStartDate().getTime();
		
		fragment.activity.eventDraft.getStartDate().setYear(year-1900);
		fragment.activity.eventDraft.getStartDate().setDate(dayOfMonth);
		fragment.activity.eventDraft.getStartDate().setMonth(monthOfYear);
		fragment.activity.eventDraft.getStartDate().setDate(dayOfMonth);
		fragment.activity.startDateButton.setText(DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getStartDate()));
		
		fragment.activity.eventDraft.getEndDate().setTime(fragment.activity.eventDraft.getStartDate().getTime()+duration);
	  	fragment.activity.endDateButton.setText(DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getEndDate()));
		fragment.activity.reloadRepeatOptions();
	}
}
