/*
 * Keeps the selected theme index in shared preferences and maps it to resource ids. The index is
 * loaded lazily on first use and cached in static fields. Every theme lookup reads the same
 * position from four parallel five-entry tables.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeManager {
	/**
	 * The four tables are indexed by theme, so a theme outside 0–4 throws in getThemeResources.
	 */
	private static final int[] themeDrawables = {
		R.drawable.upsidedown_ic_prev,
		R.drawable.upsidedown_ic_next,
		R.drawable.upsidedown_calendar_small,
		R.drawable.upsidedown_calendar_large,
		R.drawable.upsidedown_terminal_screen_type
	};
	private static final int[] themeBackgrounds = {
		R.drawable.theme_back_0,
		R.drawable.theme_back_1,
		R.drawable.theme_back_2,
		R.drawable.theme_back_3,
		R.drawable.theme_back_4
	};
	private static final int[] themeDividers = {
		R.drawable.upsidedown_gradient_line2, 
		R.drawable.upsidedown_gradient_line2_red, 
		R.drawable.upsidedown_gradient_line2_green, 
		R.drawable.upsidedown_gradient_line2_green, 
		R.drawable.upsidedown_gradient_line2_green};
	private static final int[] themeTextColors = {
		R.color.upsidedown_dark_blue, 
		R.color.upsidedown_dark_blue, 
		R.color.upsidedown_green, 
		R.color.upsidedown_orange, 
		R.color.upsidedown_dark_blue
	};
	/**
	 * Loading happens once per process. setTheme updates the cached value and writes it, so no
	 * reload is needed.
	 */
	private static boolean loaded = false;
	private static int theme = 0;

	public static int getTheme(Context context) {
		if (!loaded) loadTheme(context);
		return theme;
	}
	
	/**
	 * The index is not range-checked here.
	 */
	public static void setTheme(Context context, int theme) {
		ThemeManager.theme = theme;
		saveTheme(context);
	}
	
	public static int[] getThemeResources(Context context) {
		// Fixed order: icon drawable, background, divider, text color. For example, theme 2 yields
		// theme_back_2, the green divider and the green text color.
		int[] themeResources = new int[4];
		if (!loaded) loadTheme(context);
		themeResources[0] = themeDrawables[theme];
		themeResources[1] = themeBackgrounds[theme];
		themeResources[2] = themeDividers[theme];
		themeResources[3] = themeTextColors[theme];
		return themeResources;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	//private メソッド
	////////////////////////////////////////////////////////////////////////////////////////
	private static void loadTheme(Context context) {
		loaded = true;
		SharedPreferences preferences = context.getSharedPreferences("setup_theme", Context.MODE_PRIVATE);
		theme = preferences.getInt("theme", 0);
	}
	
	private static void saveTheme(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("setup_theme", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("theme", theme);
		// commit() writes synchronously before returning.
		editor.commit();
	}
}
