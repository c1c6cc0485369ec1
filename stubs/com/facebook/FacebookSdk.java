/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: SDK
 * start-up; nothing to start here.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
