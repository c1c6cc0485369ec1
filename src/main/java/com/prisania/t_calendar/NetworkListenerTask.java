package com.prisania.t_calendar;

import android.location.LocationManager;

/**
 * The GPS listener's behaviour on the network provider, for when no last location is known.
 */
class NetworkListenerTask extends GpsListenerTask {

	NetworkListenerTask(TopViewActivity activity) {
		super(activity, LocationManager.NETWORK_PROVIDER);
	}
}
