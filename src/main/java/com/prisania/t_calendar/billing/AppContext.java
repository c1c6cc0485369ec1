package com.prisania.t_calendar.billing;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The application. It knows which photos the bought packs unlock.
 */
public class AppContext extends Application {
	/**
	 * The value "Pack1 purchased" .. "Pack9 purchased" hold in prefs "setup" once bought, as
	 * TopViewActivity.checkPurchases reads them; "PackAll purchased" holds 18.
	 */
	private static final int[] PACK_PURCHASED = { 1, 2, 4, 6, 8, 10, 12, 14, 16 };

	/**
	 * The photo names the purchased packs unlock: pack n unlocks the photo of drawable d<n>, and
	 * the all-pack every one of them. Empty when nothing is bought.
	 */
	public ArrayList<String> getPhotoNames() {
		SharedPreferences prefs = getSharedPreferences("setup", MODE_PRIVATE);
		boolean all = prefs.getInt("PackAll purchased", 0) == 18;
		ArrayList<String> names = new ArrayList<String>();
		for (int n = 1; n <= PACK_PURCHASED.length; n++) {
			if (all || prefs.getInt("Pack" + n + " purchased", 0) == PACK_PURCHASED[n - 1]) {
				names.add("d" + n + ".jpg");
			}
		}
		return names;
	}
}
