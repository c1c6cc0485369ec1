/*
 * When its dialog is cancelled, finishes the fragment's activity, so cancelling closes the whole
 * screen rather than returning to it.
 */
package com.prisania.t_calendar;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener
{
	final ScRegAct.MyAlertDialogFragment fragment;
	CancelFinishListener(ScRegAct.MyAlertDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		fragment.activity.finish();
	}
}
