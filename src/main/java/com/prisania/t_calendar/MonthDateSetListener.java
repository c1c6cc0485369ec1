package com.prisania.t_calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Takes the year-month picker's result and selects that date in the month screen.
 */
class MonthDateSetListener implements DatePickerDialog.OnDateSetListener {
	final MonthAct month;

	MonthDateSetListener(MonthAct month) {
		this.month = month;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		month.selectDate(calendar);
	}
}
