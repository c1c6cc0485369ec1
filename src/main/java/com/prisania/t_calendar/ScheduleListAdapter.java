/*
 * Builds list rows for the EventItem entries of one day, the day given by dayCursor. Special items
 * get a share-status icon read from the "setup" preferences and show title and description. Other
 * items show a caption and a time line built with the same span rules as HolidayListAdapter,
 * compared against dayCursor's date key. Rows are recycled, so views are shown or hidden
 * explicitly every time.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleListAdapter extends ArrayAdapter<EventItem> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must be set through setDayCursor before a non-special row is drawn, because getView
	 * dereferences it without a null check. Its date key is compared with yyyyMMdd integers.
	 */
	CalendarDay dayCursor;
	public ScheduleListAdapter(Context context, int resource,
			ArrayList<EventItem> objects) {
		super(context, resource, objects);	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		today = new Date();
		this.context = context;
		marks = new Marks(context);
	}
	void setDayCursor(CalendarDay c) {
		dayCursor = c;
	}
	private Marks marks;
	private boolean dirty = false;
	/**
	 * Scratch Date shared by all rows and reset to the start and end times before each use.
	 */
	private Date today;
	/**
	 * Fixed at construction; only the daylight check on all-day ends uses it.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone(Time.getCurrentTimezone());
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        EventItem item = this.getItem(position);
        LinearLayout v = (LinearLayout)convertView;
        if (convertView == null) {
        	
        	v = (LinearLayout)inflater.inflate(R.layout.schedule_item, null);
        }
        if (item.isSpecial) {
        	v.findViewById(R.id.txtShareToSns).setVisibility(View.VISIBLE);
        	v.findViewById(R.id.imgShareToSns).setVisibility(View.VISIBLE);
        	// Share flags are read per event id under "sharedFaceBolg" and "sharedTwitterBolg".
        	// Both 0 hides the icon, both 1 shows the combined drawable and the first flag alone
        	// shows its own. Any other combination shows the remaining drawable.
        	SharedPreferences prefs = this.context.getSharedPreferences("setup", Context.MODE_PRIVATE); 
        	int sharedFacebook = prefs.getInt("sharedFaceBolg"+item.eventId, 0);
    		int sharedTwitter = prefs.getInt("sharedTwitterBolg"+item.eventId, 0);
    		ImageView img = (ImageView)v.findViewById(R.id.imgShareToSns);
    		if (sharedFacebook == 0 && sharedTwitter == 0) {
    			v.findViewById(R.id.imgShareToSns).setVisibility(View.GONE);
    		} else if (sharedFacebook == 1 && sharedTwitter == 1) {
    			img.setImageResource(R.drawable.share_both);    			
    		} else if (sharedFacebook == 1) {
    			img.setImageResource(R.drawable.share_facebook);    			
    		} else {
    			img.setImageResource(R.drawable.share_twitter);
    		}
        } else {
    		v.findViewById(R.id.txtShareToSns).setVisibility(View.GONE);
    		v.findViewById(R.id.imgShareToSns).setVisibility(View.GONE);
        }
        TextView subjectText = (TextView) v.findViewById(R.id.todaySubject);
        TextView infoText = (TextView) v.findViewById(R.id.todayText);
        
        ImageView img = (ImageView)v.findViewById(R.id.imageView2);
        String strCaption="";
        String strInfo="";
        if (item.isSpecial) {
        	// Null or empty titles fall back to the no-title string.
        	strCaption = item.title == null ? this.context.getText(R.string.title_no_title).toString() : item.title.length()==0 ? this.context.getText(R.string.title_no_title).toString() : item.title;
        	strInfo = item.description == null ? "" : item.description;
        	subjectText.setText(strCaption);
        	infoText.setText(strInfo);            	
        } else {
        	// Non-empty location and description are appended after commas.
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
        	
        	// Equal zone arguments cancel the shifts, so this compares the start's default-zone
        	// day with the cursor's key. A mismatch records the start's month and day and sets
        	// fStartOver.
        	BuildStartDate: {
        		today.setTime(item.start);
        		strStart = DateFormats.formatTime(today)+"\uFF5E";
            	if (item.allDay == 1) {
            		if ((DateFormats.toZonedDateInt(item.start, "UTC", "UTC") == dayCursor.getDateKey())) {
            			break BuildStartDate;
            		}
            	} else {
            		if (DateFormats.toZonedDateInt(item.start, TimeZone.getDefault().getID(), TimeZone.getDefault().getID()) == dayCursor.getDateKey()) {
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
        		
        		// The exclusive all-day end is pulled back one second, plus an hour in daylight
        		// time, before its day is compared. A midnight end thus matches the previous day's
        		// key and shows no end time.
        		if (item.allDay == 1) {
        			Date endDate = new Date();
        			endDate.setTime(item.end);
        			int oneHour = 0;
					if (timeZone.inDaylightTime(endDate)) {
        				oneHour = 1000*60*60;
        			}
            		if ((DateFormats.toZonedDateInt(item.end-1000-oneHour, "UTC", "UTC") == dayCursor.getDateKey())) {
            			strEnd = "";
            			break BuildEndDate;
            		}
					
					strEnd = DateFormats.formatTime(endDate);
					strEndInfo = DateFormats.formatMonthDay(new Date(DateFormats.convertTimeZone(item.end-1000-oneHour, null, "UTC")));
					
            		fEndOver = true;
            		break BuildEndDate;
            	} else {
            		if (DateFormats.toZonedDateInt(item.end, TimeZone.getDefault().getID(), TimeZone.getDefault().getID()) == dayCursor.getDateKey()) {
            			break BuildEndDate;
            		}
            	}
        		fEndOver = true;
        		strEndInfo += DateFormats.formatMonthDay(today);
        	};
        	
    		// Default line is "start～end". The span suffix is added after a space even when empty.
    		strInfo = strStart+strEnd;
    		String strSpan = "";
    		// Both ends on other days give the long-span label with "( start～end )". All-day
    		// events always use that label, with a one-sided bracket when only one end is on
    		// another day.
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
        	// The default-mark branch sets only the image, not its visibility.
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
