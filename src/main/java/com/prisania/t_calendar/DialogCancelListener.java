/*
 * When the dialog is cancelled, removes the activity's managed dialog 7 so that the next
 * showDialog builds it afresh.
 */
package com.prisania.t_calendar;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BlogDetailAct activity;
    DialogCancelListener(BlogDetailAct activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(7);
    }

}
