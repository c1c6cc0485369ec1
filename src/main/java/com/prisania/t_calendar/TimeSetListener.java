/*
 * Sets the draft event's end time from a time picker. If the picked time is not after the start,
 * the end moves to the following day. It then refreshes the time buttons and repeat options.
 */
package com.prisania.t_calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Date;

/**
 * Applies the picked time to the event's end. The currentEnd time is left unchanged.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final ScRegAct.MyAlertDialogFragment fragment;
	TimeSetListener(ScRegAct.MyAlertDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	{
		Date currentEnd = fragment.activity.eventDraft.getEndDate();
		Date end = (Date) currentEnd.clone();
		end.setHours(hourOfDay);
		end.setMinutes(minute);
		
		Date start = fragment.activity.eventDraft.getStartDate();
		// A picked time equal to the start also counts as not after it, and takes the next-day
		// branch.
		if(end.after(start))
		{
			fragment.activity.eventDraft.setEndDate(end);
		}
		else
		{
			fragment.activity.eventDraft.setEndDate(end);
			// getEndDate returns the same object as end, so this moves end itself one day on.
			// Example: start 22:00 on day 3 and a pick of 01:30 give an end of 01:30 on day 4.
			Date newEndTime = fragment.activity.eventDraft.getEndDate();
			newEndTime.setDate(end.getDate()+1);
			fragment.activity.endDateButton.setText(DateFormats.formatDateWithWeekday(fragment.activity.eventDraft.getEndDate()));
		}
		
		fragment.activity.startTimeButton.setText(DateFormats.formatHourMinuteOf(fragment.activity.eventDraft.getStartDate()));
		fragment.activity.endTimeButton.setText(DateFormats.formatHourMinuteOf(fragment.activity.eventDraft.getEndDate()));
		fragment.activity.reloadRepeatOptions();
	}
}
