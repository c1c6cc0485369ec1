/*
 * Builds list rows for EventSlot items, each wrapping one EventItem plus day information for a
 * header. A checked slot shows a header with the weekday name, colored for holidays and weekends,
 * and the holiday name from the shared HolidayCache. Below it, special items show title and
 * description. Other items show a caption and a time line whose span markers say whether the event
 * starts or ends on a different day from the slot's yyyyMMdd key in position. Rows are recycled,
 * so each visibility is set both ways.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.custom.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HolidayListAdapter extends ArrayAdapter<EventSlot> {
	private LayoutInflater inflater;
	/**
	 * Resolves the holiday calendar through the shared sync manager before taking the holiday
	 * cache, so both AlarmSettings singletons exist before any row is drawn.
	 */
	public HolidayListAdapter(Context context, int resource,
			ArrayList<EventSlot> objects) {
		super(context, resource, objects);	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		today = new Date();
		this.context = context;
		colorText = this.context.getResources().getColor(R.color.guide_text);
		colorAccent = this.context.getResources().getColor(R.color.light_accent);
		colorHoliday = this.context.getResources().getColor(R.color.holiday);
		marks = new Marks(context);
		AlarmSettings.getSyncManager(this.context).findHolidayCalendarId();
		holidays = AlarmSettings.getHolidays(this.context);
	}
	private Context context;
	private Marks marks;
	private int colorText;
	private int colorAccent;
	private int colorHoliday;
	private boolean showDetails = false;
	/**
	 * Scratch Date reused for every row; getView resets it to the start time and then the end time
	 * before each format call.
	 */
	private Date today;
	/**
	 * Captured once at construction and used only for the daylight check on all-day end times.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone(Time.getCurrentTimezone());
	private HolidayCache holidays;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventSlot slot = this.getItem(position);
		EventItem item = slot.target;
        LinearLayout v = (LinearLayout)convertView;
        if (convertView == null) {
        	v = (LinearLayout)inflater.inflate(R.layout.grid_holiday_item, null);
        }
        
        if (item.isSpecial) {
        	v.findViewById(R.id.txtShareToSns).setVisibility(View.VISIBLE);
        } else {
    		v.findViewById(R.id.txtShareToSns).setVisibility(View.GONE);
        }
        // Holidays (selected) are red and show the cached name. Otherwise slot.id is compared with
        // Calendar.SUNDAY and SATURDAY for red and blue, and other days stay #101010 with no name.
        if (slot.checked) {
        	v.findViewById(R.id.flyHoliday).setVisibility(View.VISIBLE);
        	TextView headerText = (TextView) v.findViewById(R.id.todayInfo);
        	AutoResizeTextView holidayNameText = (AutoResizeTextView) v.findViewById(R.id.todayName);
        	String dayName = slot.location;
        	String eventName = slot.title;
        	String colorStr = "#101010";
        	if (slot.selected) {
        		holidayNameText.setText(holidays.getHolidayName(slot.position));
        		colorStr = "#FF0000";
        	} else {
        		holidayNameText.setText("");
        		if (slot.id == Calendar.SUNDAY) {
        			colorStr = "#FF0000";
        		} else if (slot.id == Calendar.SATURDAY) {
        			colorStr = "#0000FF";
        		}
        	}
        	// markupTemplate has no value until AlarmSettings.loadSettings has run. The arguments
        	// fill its text-color, text, day-color and day-name slots in that order.
        	headerText.setText(Html.fromHtml(String.format(AlarmSettings.markupTemplate, "#101010", eventName, colorStr, dayName)));
        } else {
        	v.findViewById(R.id.flyHoliday).setVisibility(View.GONE);
        }
        
        
        TextView subjectText = (TextView) v.findViewById(R.id.todaySubject);
        TextView infoText = (TextView) v.findViewById(R.id.todayText);
        
        ImageView img = (ImageView)v.findViewById(R.id.imageView2);
        String strCaption="";
        String strInfo="";
        if (item.isSpecial) {
        	// Null or empty titles are replaced by the no-title string.
        	strCaption = item.title == null ? this.context.getText(R.string.title_no_title).toString() : item.title.length()==0 ? this.context.getText(R.string.title_no_title).toString() : item.title;
        	strInfo = item.description == null ? "" : item.description;
        	subjectText.setText(strCaption);
        	infoText.setText(strInfo);            	
        } else {
        	// Location and description are appended only when non-empty, so title, room and notes
        	// become "title,room,notes".
        	strCaption = item.title == null ? this.context.getText(R.string.title_no_title).toString() : item.title.length()==0 ? this.context.getText(R.string.title_no_title).toString() : item.title;
        	if (item.location != null) {
        		if (item.location.length()!=0) {
        			strCaption += ","+item.location;
        		}
        	}
        	if (item.description != null) {
        		if (item.description.length()!=0) {
        			strCaption += ","+item.description;
        		}
        	}
        	
        	boolean fStartOver = false;
        	boolean fEndOver = false;
        	
        	String strStart="";
        	String strStartInfo="";
        	
        	// Leaves strStartInfo empty when the start falls on the slot's day; otherwise it
        	// records the start's month and day and flags an earlier start. Both branches pass
        	// equal zones, so the shifts cancel and the default-zone day of the start is compared.
        	BuildStartDate: {
        		today.setTime(item.start);
        		strStart = DateFormats.formatTime(today)+"\uFF5E";
            	if (item.allDay == 1) {
            		if ((DateFormats.toZonedDateInt(item.start, "UTC", "UTC") == slot.position)) {
            			break BuildStartDate;
            		}
            	} else {
            		if (DateFormats.toZonedDateInt(item.start, TimeZone.getDefault().getID(), TimeZone.getDefault().getID()) == slot.position) {
            			break BuildStartDate;
            		}
            	}
            	strStartInfo = DateFormats.formatMonthDay(today);
            	fStartOver = true;
            };
            String strEnd="";        	
        	String strEndInfo="";
        	today.setTime(item.end);
    		strEnd += DateFormats.formatTime(today);    		
    		
        	BuildEndDate: {
        		
        		// All-day ends are exclusive, so one second is taken off, plus an hour when the
        		// end is in daylight time, to land on the last covered day. An end at midnight
        		// therefore counts as the day before. If that day is the slot's, no end time is
        		// shown.
        		if (item.allDay == 1) {
        			Date endDate = new Date();
        			endDate.setTime(item.end);
        			int oneHour = 0;
					if (timeZone.inDaylightTime(endDate)) {
        				oneHour = 1000*60*60;
        			}
            		if ((DateFormats.toZonedDateInt(item.end-1000-oneHour, "UTC", "UTC") == slot.position)) {
            			strEnd = "";
            			break BuildEndDate;
            		}
					
					strEnd = DateFormats.formatTime(endDate);
					// The month-day label is taken after removing the default raw offset from the
					// adjusted end.
					strEndInfo = DateFormats.formatMonthDay(new Date(DateFormats.convertTimeZone(item.end-1000-oneHour, null, "UTC")));
					
            		fEndOver = true;
            		break BuildEndDate;
            	} else {
            		// Timed events ending on the slot's day keep only the end time; later ends
            		// fall through to the flag and the end's month and day.
            		if (DateFormats.toZonedDateInt(item.end, TimeZone.getDefault().getID(), TimeZone.getDefault().getID()) == slot.position) {
            			break BuildEndDate;
            		}
            	}
        		fEndOver = true;
        		strEndInfo += DateFormats.formatMonthDay(today);
        	};
        	
    		// A same-day timed event gives "09:00～10:30". The span suffix is appended after a
    		// space, so a row without a span ends in a trailing space.
    		strInfo = strStart+strEnd;
    		String strSpan = "";
    		// Events running past the slot on both sides show the long-span label and both dates.
    		// All-day events always show that label, with a one-sided bracket when only one end is
    		// on another day.
    		if (fStartOver && fEndOver) {
				strInfo = this.context.getText(R.string.title_long_span).toString();
				strSpan = "( "+strStartInfo+"\uFF5E"+strEndInfo+" )";
			} else {
				if (item.allDay == 1) {    			
					strInfo = this.context.getText(R.string.title_long_span).toString();
				}
				if (fStartOver) {
					strSpan = "( "+strStartInfo+"\uFF5E)";
				} else if (fEndOver) {
					strSpan = "(\uFF5E"+strEndInfo+" )";
				}
			}
    		
        	subjectText.setText(strCaption);
        	strInfo+=" "+strSpan;
        	infoText.setText(strInfo);        	
        }
        if (item.isSpecial) {
        	img.setImageResource(marks.getMarkResource(item.imageName));
        	img.setVisibility(View.VISIBLE);
        } else {
        	// Without an event record the default mark is set, but the image's visibility is left
        	// as the recycled view had it.
        	if (item.event != null && item.event.record != null) {
        		img.setImageResource(marks.getMarkResource(item.event.record.getMark()));
           	img.setVisibility(View.VISIBLE);
        	} else {
        		img.setImageResource(marks.getMarkResource(AlarmSettings.defaultMark));
        	}
        }
		return v;
	}
	
	
}
