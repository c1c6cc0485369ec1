/*
 * A date picker dialog that keeps a caller-set title fixed. setTitle stores the title, and after
 * the base class handles each date change the stored title is applied again, replacing any title
 * that change produced. Button clicks pass straight to the base dialog.
 */
package com.prisania.t_calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class MonthDatePickerDialog extends DatePickerDialog
{
	private CharSequence title;

	final MonthAct monthAct;

	public MonthDatePickerDialog(final MonthAct act, final Context context, final OnDateSetListener callBack, final int year, final int monthOfYear, final int dayOfMonth)
	{

		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.monthAct = act;
	}

	@Override
	public void setTitle(final CharSequence title)
	{
		super.setTitle(title);
		this.title = title;
	}

	public void onClick(final DialogInterface dialog, final int which)
	{
		super.onClick(dialog, which);
	}

	public void onDateChanged(final DatePicker view, final int year, final int month, final int day)
	{

		super.onDateChanged(view, year, month, day);

		this.setTitle(this.title);
	}

}
