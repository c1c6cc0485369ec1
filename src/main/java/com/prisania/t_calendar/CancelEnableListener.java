/*
 * When the dialog is cancelled, re-enables the save_scedule button in the fragment's activity so a
 * save can be tried again.
 */
package com.prisania.t_calendar;

import android.content.DialogInterface;

class CancelEnableListener implements DialogInterface.OnCancelListener
{
	final ScRegAct.MyAlertDialogFragment fragment;
	CancelEnableListener(ScRegAct.MyAlertDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		fragment.activity.findViewById(R.id.save_scedule).setEnabled(true);
	}
}
