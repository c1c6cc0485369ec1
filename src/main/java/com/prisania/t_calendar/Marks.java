package com.prisania.t_calendar;

import android.content.Context;

/**
 * The marks (small icons) an event or diary entry carries. A mark is stored by its name, "01" to
 * "47", and drawn from the drawable named "mark_" plus that name.
 */
public class Marks {
	private Context context;

	Marks(Context context) {
		this.context = context;
	}

	static String[] getMarkNames() {
		String[] names = new String[47];
		for (int i = 0; i < names.length; i++) {
			names[i] = (i < 9 ? "0" : "") + (i + 1);
		}
		return names;
	}

	/**
	 * The drawable id of the named mark. An unknown, empty or null name gives the default mark,
	 * getMarkNames()[3].
	 */
	int getMarkResource(String name) {
		int id = context.getResources().getIdentifier("mark_" + name, "drawable", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier("mark_" + getMarkNames()[3], "drawable", context.getPackageName());
		}
		return id;
	}
}
