/*
 * Re-enables the share button when the detail dialog is cancelled; the fragment's detail context
 * is cast to Activity, so it must be one.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.DialogInterface;

class DetailCancelListener implements DialogInterface.OnCancelListener {
	
	final ScDetail.MyAlertDialogFragment dialogFragment;
	
	DetailCancelListener(ScDetail.MyAlertDialogFragment dialogFragment){
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		((Activity) dialogFragment.detail.context).findViewById(R.id.shareButton).setEnabled(true);
	}
	
}
