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
		// The duration is read before the start changes, so the end moves by the same amount. For
		// example, a two-hour event stays two hours on the new day.
		Long	duration=fragment.activity.event.getEndDate().getTime()-fragment.activity.event.getStartDate().getTime();
		
		// Date stores the year counted from 1900, so 2024 is stored as 124.
		fragment.activity.event.getStartDate().setYear(year-1900);
		fragment.activity.event.getStartDate().setDate(dayOfMonth);
		fragment.activity.event.getStartDate().setMonth(monthOfYear);
		fragment.activity.event.getStartDate().setDate(dayOfMonth);
		fragment.activity.startDateText.setText(DateFormatter.formatDateWithWeekday(fragment.activity.event.getStartDate()));
		
		fragment.activity.event.getEndDate().setTime(fragment.activity.event.getStartDate().getTime()+duration);
	  	fragment.activity.endDateText.setText(DateFormatter.formatDateWithWeekday(fragment.activity.event.getEndDate()));
		fragment.activity.updateTimeViews();
	}
}
