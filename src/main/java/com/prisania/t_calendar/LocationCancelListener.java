/*
 * When the locating dialog is cancelled, stops location updates to the activity, drops pending
 * handler work and removes dialog 7.
 */
package com.prisania.t_calendar;

import android.content.DialogInterface;

class LocationCancelListener implements DialogInterface.OnCancelListener {
    final BlogRegAct activity;
    LocationCancelListener(BlogRegAct activity) {
        this.activity = activity;
    }
   @Override
   public void onCancel(DialogInterface dialog) {
        // The check covers a cancel that comes before the manager is set.
        if(activity.locationManager != null)
        {
            activity.locationManager.removeUpdates(activity);

        }
        // The pending LocationRunnable is dropped too, so no retry asks again.
        activity.handler.removeCallbacksAndMessages(null);
        activity.removeDialog(7);
    }

}
