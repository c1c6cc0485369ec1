/*
 * Gives the calendar provider's events and calendars content URIs, using the "calendar" authority
 * below SDK 8 and "com.android.calendar" from SDK 8 on.
 */
package com.prisania.t_calendar;

import android.os.Build;

public class CalendarUris {
  
  static String eventsUri() {
    if (Build.VERSION.SDK_INT < 8) {
      return "content://calendar/events";      
    } else {
      return "content://com.android.calendar/events";
    }
  }
  
  static String calendarsUri() {
    if (Build.VERSION.SDK_INT < 8) {      
      return "content://calendar/calendars";      
    } else {
      return "content://com.android.calendar/calendars";
    }    
  }

}
