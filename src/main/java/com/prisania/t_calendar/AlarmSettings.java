/*
 * Holds app-wide settings and shared caches in static fields, loaded once per process by
 * loadSettings from the "setup" preferences and the system date-format setting. loadSettings picks
 * one of three families of date patterns and an HTML markup template. DateFormats and the list
 * adapters read these directly, so loadSettings has to run before any of them formats text. On
 * first run it seeds defaults from resources and writes every preference back. The holiday cache
 * and calendar reader are created lazily and then reused. buildRRule and formatDuration turn an
 * Event's repeat code and times into recurrence and duration strings.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlarmSettings {
    static public int displayMode;
	static int setupVersion;
	static int syncEnabled;
	static int syncHolidays;
	static int weatherArea;
	static int tvNotification;
	static int tvSound;
	static String tvSoundTitle;
	static String tvSoundUrl;
	static int photoChange;
	static String photoCalendar;
	static String photoTop;
	static String defaultMark;
	static String defaultBlogMark;
	static public HolidayCache holidays = null;
	static public ArrayList<EventDetails> events = null;
	static public ArrayList<EventItem> tasks = null;
	static public CalendarReader syncManager = null;
	static boolean eventsLoaded = false;
	static boolean holidaysLoaded = false;
	static boolean weatherLoaded = false;
	static String dateFormatLong = "EE, d MMMM yyyy";
	static String dateFormatShort = "d MMMM yyyy";
	static String monthYearFormat = "MMMM yyyy";
	static String monthDayFormat = "MMMM dd";
	static String weekdayFormat = "EE";
	
	/**
	 * Arguments are text color, text, day color, day name. The chosen layout decides whether the
	 * day name comes first and is followed by a comma, or comes after the text.
	 */
	static String markupTemplate;
	static public boolean initialized = false;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to SU and Saturday (7) to SA.
	 */
	static final String[] weekdayCodes = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
	
	public static void loadSettings(Context context) {
		// The body runs only once per process; later calls keep the values loaded first, even if
		// preferences have changed since.
		if (initialized) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("setup", Context.MODE_PRIVATE); 
		dateFormatLong = null;
		// A failing lookup is swallowed and treated like a missing value, so the code below always
		// sees a non-null string.
		try {
			dateFormatLong = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
		} catch (Exception e) {
		}
		if (dateFormatLong == null) {
			dateFormatLong = "";
		}
		
		// Language comes from the resource configuration, but country comes from the default
		// Locale.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = Locale.getDefault().getCountry();
		
		// With no system pattern, US gets a month-first pattern and other non-Japanese locales get
		// day-first; Japanese stays empty.
		if ("".equals(dateFormatLong)) {
			if ("ja".equals(language)) {
				dateFormatLong = "";
			} else if ("US".equals(country)) {
				dateFormatLong = "EE, MMM d yyyy";
			} else {
				dateFormatLong = "EE, d MMM yyyy";
			}
		}
		// Japanese, Korean and Chinese always end up with the year-first dotted patterns, whatever
		// the system setting says.
		if ("ja".equals(language) || "ko".equals(language) || "zh".equals(language)) {
			dateFormatLong = "";
		}
		
		// Every matching day-first system value is normalised to one set, so both "dd/MM/yyyy" and
		// "d-MM-yyyy" give weekday, day, short month and year.
		if (dateFormatLong.equals("EE, d MMM yyyy") ||
			dateFormatLong.equals("d/MM/yyyy") ||
			dateFormatLong.equals("dd/MM/yyyy") ||
			dateFormatLong.equals("dd-MM-yyyy") ||
			dateFormatLong.equals("d-MM-yyyy")) {
			
			weekdayFormat = "EE";
			dateFormatShort = "d MMM yyyy";
			dateFormatLong = "EE, d MMM yyyy";
			monthYearFormat = "MMM yyyy";
			markupTemplate = "<font color=\"%3$s\">%4$s</font><font color=\"%1$s\">, %2$s</font>";
			monthDayFormat = "d MMMM";
		} else if (dateFormatLong.equals("EE, MMM d yyyy") ||
				dateFormatLong.equals("EE, MMM d, yyyy") ||
				dateFormatLong.equals("MM/d/yyyy") ||
				dateFormatLong.equals("MM/dd/yyyy") ||
				dateFormatLong.equals("MM-dd-yyyy") ||
				dateFormatLong.equals("MM-d-yyyy")) {
			
			weekdayFormat = "EE";
			dateFormatShort = "MMM d, yyyy";
			dateFormatLong = "EE, MMM d, yyyy";
			monthYearFormat = "MMM yyyy";
			markupTemplate = "<font color=\"%3$s\">%4$s</font><font color=\"%1$s\">, %2$s</font>";
			monthDayFormat = "MMMM d";
		}else {
			weekdayFormat = "(E)";
			dateFormatLong = "yyyy.MM.dd'('E')'";
			dateFormatShort = "yyyy.MM.dd";
			monthYearFormat = "yyyy.MM";
			markupTemplate = "<font color=\"%1$s\">%2$s</font><font color=\"%3$s\">%4$s</font>";
			monthDayFormat = "MM.dd";
		}
		// These defaults apply only to keys never stored; 0 for "setting" marks a first run.
		setupVersion = prefs.getInt("setting", 0);
		syncEnabled = prefs.getInt("sync", 1);
		syncHolidays = prefs.getInt("sync_holiday", 1);
		weatherArea = prefs.getInt("weather_area", 4410);
		tvNotification = prefs.getInt("tvNotification", 0);
		tvSound = prefs.getInt("tvSound", 0);
		photoChange = prefs.getInt("photo_change", 0);
		photoCalendar = prefs.getString("photo_calendar", "");
		photoTop = prefs.getString("photo_top", "");
		defaultMark = prefs.getString("default_mark", "");
		defaultBlogMark = prefs.getString("default_blog_mark", "");
		tvSoundTitle = prefs.getString("tvSoundTitle", "");
		tvSoundUrl = prefs.getString("tvSoundUrl", "");
		// This is set before the first-run block, so an exception there still leaves the settings
		// marked as loaded.
		initialized = true;
		// First run takes the first entries of the photo arrays, fixed mark indexes and the
		// ringtone at index tvSound (0 unless stored). It then writes all values with a
		// synchronous commit and sets the version to 1, so this block is skipped on later
		// launches.
		if (setupVersion == 0) {
			String[] photoItems = context.getResources().getStringArray(R.array.photo_calendar_items);
			String[] backItems = context.getResources().getStringArray(R.array.photo_top_items);
			
			photoCalendar = photoItems[0];
			photoTop = backItems[0];
			
			defaultMark = Marks.getMarkNames()[3];
			defaultBlogMark = Marks.getMarkNames()[46];
			
			String[] soundItems = context.getResources().getStringArray(R.array.timer_ringtones);
			String[] soundTitleItems = context.getResources().getStringArray(R.array.timer_ringtone_titles);
			
			tvSoundTitle = prefs.getString("tvSoundTitle", soundTitleItems[tvSound]);
			tvSoundUrl = prefs.getString("tvSoundUrl", soundItems[tvSound]);
			
			SharedPreferences.Editor e = prefs.edit();
			setupVersion = 1;
			e.putInt("setting", setupVersion);
			e.putInt("sync", syncEnabled);
			e.putInt("sync_holiday", syncHolidays);
			e.putInt("weather_area", weatherArea);
			e.putInt("tvNotification", tvNotification);
			e.putInt("tvSound", tvSound);
			e.putString("tvSoundTitle", tvSoundTitle);
			e.putString("tvSoundUrl", tvSoundUrl);
			e.putInt("photo_change", photoChange);
			e.putString("photo_calendar", photoCalendar);
			e.putString("photo_top", photoTop);
			e.putString("default_mark", defaultMark);
			e.putString("default_blog_mark", defaultBlogMark);
			e.commit();
		}
	}
	
	static void setEventsLoaded(boolean state) {
		eventsLoaded = state;
	}
	
	static boolean isEventsLoaded() {
		return eventsLoaded;
	}
	
	/**
	 * Created lazily with the first caller's context; later calls return the same instance
	 * whatever context they pass.
	 */
	static HolidayCache getHolidays(Context context) {
		if (holidays == null) {
			holidays = new HolidayCache(context);
		}
		return holidays;
	}
	
	static void setHolidaysLoaded(boolean state) {
		holidaysLoaded = state;
	}
	
	static boolean isWeatherLoaded() {
		return weatherLoaded;
	}
	
	/**
	 * Same lazy, first-context-wins pattern as getHolidays.
	 */
	static CalendarReader getSyncManager(Context context) {
		if (syncManager == null) {
			syncManager = new CalendarReader(context);
		}
		return syncManager;
	}
	static void setWeatherLoaded(boolean state) {
		weatherLoaded = state;
	}
	
	/**
	 * Maps repeat codes to an RFC 5545 RRULE body: 0 gives null, 6 returns tag as passed, and
	 * codes outside 0–6 give "". For weekly-on-start-day, a Wednesday start yields DAY_OF_WEEK 4,
	 * weekdayCodes[3] and "FREQ=WEEKLY;BYDAY=WE". Monthly uses the start's day of month, so the
	 * 15th gives "FREQ=MONTHLY;BYMONTHDAY=15".
	 */
	static String buildRRule(Event event, String tag) {
		String rrule;
		int iWeekday;
		switch (event.getRepeat()) {
		case 0:
			tag = null;
			break;
		case 1:
			rrule = "FREQ=DAILY";
			tag = rrule;
			break;
		case 2:
			rrule = "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR";
			tag = rrule;
			break;
		case 3:
			Calendar c = Calendar.getInstance();
			c.setTime(event.getStartDate());
			iWeekday = c.get(Calendar.DAY_OF_WEEK);
			rrule = "FREQ=WEEKLY;BYDAY="+weekdayCodes[iWeekday-1];
			tag = rrule;
			break;
		case 4:
			rrule = "FREQ=MONTHLY;BYMONTHDAY="+event.getStartDate().getDate();
			tag = rrule;
			break;
			
		case 5:
			rrule = "FREQ=YEARLY";
			tag = rrule;
			break;
		case 6:
			// keep the given rule unchanged
			break;
		default:
			tag = "";
			break;
		}
		return tag;
	}
	
	/**
	 * Non-repeating events get "". Timed events use whole seconds between start and end, so 09:00
	 * to 10:30 gives 5400 and "P5400S". All-day events count the end day inclusively: an end two
	 * days after the start gives (2+1) days and "P3D".
	 */
	static String formatDuration(Event event) {
		String duration = "";
		if (event.getRepeat() == 0) {
			return duration;
		}
		if (event.getAllDay() == 0) {
			duration = "P";
			duration += (event.getEndDate().getTime() - event.getStartDate().getTime())/1000;
			duration += "S";
		} else {
			duration = "P";
			long days = (event.getEndDate().getTime()+24*60*60*1000 - event.getStartDate().getTime())/(24*60*60*1000);
			duration += days;
			duration += "D";
		}
		return duration;
	}
	
}
