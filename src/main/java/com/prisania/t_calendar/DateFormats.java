/*
 * Converts between epoch milliseconds, yyyyMMdd integers and display strings. Display methods use
 * the patterns AlarmSettings.loadSettings chose, so their output follows whichever date family it
 * picked. Zone shifts use only raw offsets, so daylight saving is never added. Each call builds a
 * fresh SimpleDateFormat in the device default zone and locale.
 */
package com.prisania.t_calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
	static Calendar calendar = Calendar.getInstance();	
	/**
	 * Removes the source zone's raw offset and adds the target's, then formats the result in the
	 * default zone. When from and to are equal the shifts cancel, and the result is the
	 * default-zone day of time. A null from means the default zone; a null to means UTC.
	 */
	static int toZonedDateInt(Long time, String from, String to) {
		String zoneFrom;
        String zoneTo;
        if (from == null) {
            zoneFrom = TimeZone.getDefault().getID();
        } else {
        	zoneFrom = from;
        }
		if (to == null) {
			zoneTo = "UTC";
		} else {
			zoneTo = to;
		}
		Date d = new Date();
		d.setTime(time-TimeZone.getTimeZone(zoneFrom).getRawOffset()+TimeZone.getTimeZone(zoneTo).getRawOffset());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return Integer.valueOf(formatter.format(d));		
	}
	/**
	 * Parses as local midnight and adds the default raw offset, giving midnight UTC of that day
	 * when no daylight shift applies. At a +9 h offset, local midnight is 15:00 UTC the day
	 * before, and adding 9 h reaches 00:00 UTC. Unparseable text falls back to the current time,
	 * shifted the same way.
	 */
	static Long parseYyyymmdd(String text) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date d;
		try {
			d = formatter.parse(text);
		} catch (ParseException e) {
			d = new Date();
			e.printStackTrace();
		}
		return d.getTime()+TimeZone.getDefault().getRawOffset();
	}
	static String formatTodayDate() {
    	Date d = new Date();
  		 return new SimpleDateFormat(AlarmSettings.dateFormatShort).format(d);    		
    }
	static String formatDateTime(Long timeMSec) {
    	Date d = new Date();
		d.setTime(timeMSec);
		return new SimpleDateFormat(AlarmSettings.dateFormatLong).format(d);
	}
	static String formatTime(Date d) {
		return new SimpleDateFormat("HH':'mm").format(d);
	}
	static void refreshCalendar(String timeZone, Long dateTime) {
		Locale     locale  = Locale.getDefault();
		Calendar   cal     = Calendar.getInstance(locale);
		cal.setTimeInMillis(dateTime);
		cal.getTime();
	}
	
	/**
	 * Same arithmetic as toZonedDateInt without the formatting. With from null and to UTC under a
	 * +9 h raw offset, it subtracts 32,400,000 ms.
	 */
	static Long convertTimeZone(Long time, String from, String to) {
		String zoneFrom;
        String zoneTo;
        if (from == null) {
            zoneFrom = TimeZone.getDefault().getID();
        } else {
        	zoneFrom = from;
        }
		if (to == null) {
			zoneTo = "UTC";
		} else {
			zoneTo = to;
		}
		return time-TimeZone.getTimeZone(zoneFrom).getRawOffset()+TimeZone.getTimeZone(zoneTo).getRawOffset();
	}
	
	static String formatTodayWeekday() {
    	Date d = new Date();
  		 return new SimpleDateFormat(AlarmSettings.weekdayFormat).format(d); 
    }
	static String formatMonthYear(Date date) {
   	 return new SimpleDateFormat(AlarmSettings.monthYearFormat).format(date);    		
   }
	static String formatDate(Long timeMSec) {
    	Date d = new Date();
		d.setTime(timeMSec);
		return new SimpleDateFormat(AlarmSettings.dateFormatShort).format(d);
	}
	static int getTodayWeekday() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_WEEK);
	}
	static String formatWeekday(Long timeMSec) {
		Date d = new Date();
		d.setTime(timeMSec);
		return new SimpleDateFormat(AlarmSettings.weekdayFormat).format(d);
	}
	static String formatDateWithWeekday(Date d) {
		return new SimpleDateFormat(AlarmSettings.dateFormatLong).format(d);
	}
	/**
	 * Date.getYear counts from 1900 and getMonth from 0, hence the corrections; the result has the
	 * yyyyMMdd shape the adapters use as day keys.
	 */
	static int todayAsInt() {
		Date d = new Date();
		int todayInt = 0;
		todayInt = (1900 + d.getYear())*10000;
		todayInt += (1 + d.getMonth())*100;
		todayInt += d.getDate();
		return todayInt;		
	}
	
	static String formatHourMinute(Long timeMSec) {
		Date d = new Date();
		d.setTime(timeMSec);
		return new SimpleDateFormat("HH:mm").format(d);
	}
	
	static String formatHourMinuteOf(Date d) {
    	return new SimpleDateFormat("HH:mm").format(d);
}
	static String formatMonthDay(Date date) {
	   	 return new SimpleDateFormat(AlarmSettings.monthDayFormat).format(date);    		
	}
	
	/**
	 * Renders in the default zone; T and Z are literal characters in the pattern.
	 */
	static String formatIcsTimestamp(Long timeMSec) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		Date d = new Date();
		d.setTime(timeMSec);
    	return formatter.format(d);
	}
	
	static String formatDateShort(Date t) {
		return new SimpleDateFormat(AlarmSettings.dateFormatShort).format(t);
	}
	
	static int getWeekdayOf(Long start) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	static String formatWeekdayName(Date d) {
		return new SimpleDateFormat(AlarmSettings.weekdayFormat).format(d);
	}
}
