/*
 * Stand-in for the banner ad SDK, which cannot be had here: registering, showing and stopping
 * ads all do nothing, so the banner's view stays empty.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class f {
	/** Registers the publisher, media and spot ids. */
	public static void a(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	/** Starts loading the spot's ads. */
	public static void a(String spotId) {
	}

	/** Shows the spot's ad in the view: nothing is added. */
	public static void a(Activity activity, String spotId, ViewGroup view) {
	}

	/** Stops the ads. */
	public static void b() {
	}
}
