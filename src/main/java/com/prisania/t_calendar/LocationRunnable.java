/*
 * Looks for a location fix for the registration screen and writes the formatted address into its
 * address view. With a fix it closes dialog 7 and stops updates. Without one it asks again, then
 * falls back to the network provider's last known location.
 */
package com.prisania.t_calendar;

import android.location.Location;
import android.location.LocationManager;

class LocationRunnable implements Runnable {

final BlogRegAct activity;

LocationRunnable(BlogRegAct activity) {
    this.activity =  activity;
}

@Override
public void run() {

    Location nowLocation = null;

    // GPSの状態を取得（戻り値は使用しない）
    activity.locationManager.getGpsStatus(null);

    if (activity.lastLocation != null)
    {
     nowLocation = activity.lastLocation;
    }

    if (nowLocation != null) {
        activity.removeDialog(7);
        String address = activity.formatAddress(nowLocation.getLatitude(), nowLocation.getLongitude());
        activity.addressView.setText(address);
        activity.locationManager.removeUpdates(activity);

    } else {

        // Counts 0 to 3 trigger another request; from 4 on the network fallback runs, and with no
        // network location the address view is left unchanged.
        if (activity.retryCount < 4) {
             activity.retryCount += 1;
             activity.requestLocation();
        } else {
            Location networkLocation = activity.locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {

                String address = activity.formatAddress(networkLocation.getLatitude(),
                     networkLocation.getLongitude());
                activity.addressView.setText(address);
            }
            activity.removeDialog(7);
             activity.locationManager.removeUpdates(activity);
        }
       }
    }


}
