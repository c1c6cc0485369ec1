/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: app event
 * logging; nothing is logged.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	public static void deactivateApp(Context context) {
	}
}
