/*
 * Builds and interprets the repeat choices offered for an event, using codes 0 to 6 for none,
 * daily, weekdays, weekly, monthly, yearly and custom. buildOptions fills the caller's label list
 * and the parallel optionTypes list, leaving out choices the event's length or start day rules
 * out. findOptionIndex maps a code to its position in that list, and classifyRecurrence turns
 * stored rule fields into such a code. buildOptions must run before getOptionType or
 * findOptionIndex, since optionTypes is created there.
 */
package com.prisania.t_calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

public class DayLabels {
	
	private int dayOfWeek;
	int selectedIndex = 0;
	private Calendar calendar = Calendar.getInstance();
    Context context;
    /**
     * Entry i is the option code of the label at position i in the list last passed to
     * buildOptions.
     */
    ArrayList<Integer> optionTypes;

    DayLabels(Context context){
    	this.context = context;
    }

    int getOptionType(int index){
   		return optionTypes.get(index);
	}

	/**
	 * An interval above 1, a count or an until value always gives custom (6), because none of the
	 * simple choices carries those.
	 */
	int classifyRecurrence(EventDetails event) {

		int optionIndex = 0;

		if(event.rule == null){
			//no recurrence rule
			optionIndex = 0;
		}else if(event.interval > 1 ||
			event.count != -1 ||
			event.until != 0){
			//always custom
			optionIndex = 6;
		}else{
			switch(event.repeatType){
			case 1:
				//daily
				optionIndex = 1;
				break;
			case 2:
				// weekdayMask uses bit 1 for Sunday up to bit 64 for Saturday, matching Calendar
				// days 1 to 7. This test is true only for exactly Monday to Friday, which is mask
				// 62.
				if((event.weekdayMask & 1) != 1 &&
						(event.weekdayMask & 2) == 2 &&
						(event.weekdayMask & 4) == 4 &&
						(event.weekdayMask & 8) == 8 &&
						(event.weekdayMask & 16) == 16 &&
						(event.weekdayMask & 32) == 32 &&
						(event.weekdayMask & 64) != 64){
					//custom if the event starts on a sunday or saturday
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(Long.valueOf(event.startTime));
					int dayofWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
					
					// Weekdays (2) applies only when the start also falls on Monday to Friday; for
					// example, mask 62 with a Saturday start is custom.
					if( dayofWeek > 1 && dayofWeek < 7){
						optionIndex = 2;
					}else{
						optionIndex = 6;
					}

				}else if(event.weekdayMask != 1 &&
						event.weekdayMask != 2 &&
						event.weekdayMask != 4 &&
						event.weekdayMask != 8 &&
						event.weekdayMask != 16 &&
						event.weekdayMask != 32 &&
						event.weekdayMask != 64){
					//custom unless exactly one day of the week is set
					optionIndex = 6;
				}else{
					//weekly when the single day matches the start day
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(Long.valueOf(event.startTime));
					int dayofWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
					if((event.weekdayMask == 1 && dayofWeek == 1) ||
							(event.weekdayMask == 2 && dayofWeek == 2) ||
							(event.weekdayMask == 4 && dayofWeek == 3) ||
							(event.weekdayMask == 8 && dayofWeek == 4) ||
							(event.weekdayMask == 16 && dayofWeek == 5) ||
							(event.weekdayMask == 32 && dayofWeek == 6) ||
							(event.weekdayMask == 64 && dayofWeek == 7)){
						optionIndex = 3;
					}else{
						optionIndex = 6;
					}
				}
				break;
			case 3:
				// repeatType 3 maps to the monthly option (4) only when dayOfMonth is positive;
				// otherwise it maps to custom.
				if(event.dayOfMonth>0){
					optionIndex = 4;
				}else{
					optionIndex = 6;
				}
				break;
			case 4:
				optionIndex = 5;
				break;
			default:
				optionIndex = 6;
				break;
			}
		}

		return optionIndex;
	}

	/**
	 * optionTypes is recreated, but labels are appended to recurrences, so the caller must pass an
	 * empty list to keep the two aligned.
	 */
	void buildOptions(Event event, boolean excludeCustom, ArrayList<String> recurrences) {

		String[] labels = context.getResources().getStringArray(R.array.days_of_week);
		optionTypes = new ArrayList<Integer>();
		
		Long duration = 0L;

		recurrences.add(context.getString(R.string.recurrence_no));
		optionTypes.add(0);

		// All-day spans count whole days including the last one. A start and end on the same day
		// gives 0 days plus 1, so 86400000 ms, which still allows daily.
		if (event.isAllDay()) {
			duration = (event.getEndDate().getTime() - event.getStartDate().getTime())/86400000+1;
			duration *= 86400000;
		} else {
			duration = event.getEndDate().getTime() - event.getStartDate().getTime();
		}
		
		calendar.setTime(event.getStartDate());
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// The thresholds are 1, 7, 28 and 365 days in milliseconds. A choice is offered only when
		// the duration is at most that period; for example, a 3-day event gets weekly, monthly and
		// yearly but not daily.
		if (duration <= 86400000) {
			recurrences.add(context.getString(R.string.recurrence_daily));
			optionTypes.add(1);

			if(dayOfWeek>1 && dayOfWeek<7){
				recurrences.add(context.getString(R.string.recurrence_weekdays));
				optionTypes.add(2);
			}
		}

		if (duration <= 604800000) {
			// labels is indexed from 0 while DAY_OF_WEEK runs from 1 to 7, hence the minus one.
			recurrences.add(String.format(context.getString(R.string.recurrence_weekly),labels[dayOfWeek-1]));
			optionTypes.add(3);
		}

		if (duration <= 2419200000l) {
			recurrences.add(String.format(context.getString(R.string.recurrence_monthly),
					calendar.get(Calendar.DAY_OF_MONTH)));
			optionTypes.add(4);
		}

		if (duration <= 31536000000l) {
			// Japanese resources take month and day as two numbers; other languages get one
			// formatted month-day string.
			if(context.getResources().getConfiguration().locale.getLanguage().equals("ja")) {
				recurrences.add(String.format(context.getString(R.string.recurrence_yearly),
						calendar.get(Calendar.MONTH)+1,
						calendar.get(Calendar.DAY_OF_MONTH)));
			} else {
				recurrences.add(String.format(context.getString(R.string.recurrence_yearly),
						DateFormats.formatMonthDay(calendar.getTime())));
			}
			optionTypes.add(5);
		}

		if (!excludeCustom) {
			recurrences.add(context.getString(R.string.recurrence_custom));
			optionTypes.add(6);
		}
	}

	/**
	 * Returns the position of the first entry with this code, or 0 when the code is absent.
	 * Position 0 is the no-repeat entry, because buildOptions adds code 0 first.
	 */
	int findOptionIndex(int optionType) {
		for(int i=0; i<optionTypes.size(); i++){
			if(optionType == optionTypes.get(i)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Picks a label from repeat_multiple by rule fields. A weekly rule with several days that are
	 * not exactly Monday to Friday gets entry 3 followed by the day names in brackets.
	 */
	String describeRecurrence(EventDetails event) {

		String[] multiple = context.getResources().getStringArray(R.array.repeat_multiple);
		String[] labels = context.getResources().getStringArray(R.array.days_of_week);

		String label = "";
		
		if (event.rule == null) {
			label = multiple[0];
		} else {
			
			switch(event.repeatType){
				
				case 1:
					label = multiple[1];
					break;
				case 2:
					if((event.weekdayMask & 1) != 1 &&
							(event.weekdayMask & 2) == 2 &&
							(event.weekdayMask & 4) == 4 &&
							(event.weekdayMask & 8) == 8 &&
							(event.weekdayMask & 16) == 16 &&
							(event.weekdayMask & 32) == 32 &&
							(event.weekdayMask & 64) != 64){
						
						Calendar startCalendar = Calendar.getInstance();
						startCalendar.setTimeInMillis(Long.valueOf(event.startTime));
						int dayofWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
						
						if( dayofWeek > 1 && dayofWeek < 7){
							label = multiple[2];
						}else{
							label = multiple[2];
						}

					}else if(event.weekdayMask == 1 ||
							event.weekdayMask == 2 ||
							event.weekdayMask == 4 ||
							event.weekdayMask == 8 ||
							event.weekdayMask == 16 ||
							event.weekdayMask == 32 ||
							event.weekdayMask == 64){
						Calendar startCalendar = Calendar.getInstance();
						startCalendar.setTimeInMillis(Long.valueOf(event.startTime));
						int dayofWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
						
						
						if((event.weekdayMask == 1 && dayofWeek == 1) ||
								(event.weekdayMask == 2 && dayofWeek == 2) ||
								(event.weekdayMask == 4 && dayofWeek == 3) ||
								(event.weekdayMask == 8 && dayofWeek == 4) ||
								(event.weekdayMask == 16 && dayofWeek == 5) ||
								(event.weekdayMask == 32 && dayofWeek == 6) ||
								(event.weekdayMask == 64 && dayofWeek == 7)){
							label = multiple[3];
						}else{
							label = multiple[3];
						}
					}else{
						// Day names are collected in Sunday-to-Saturday order, each with a leading
						// comma that substring(1) removes. For example, mask 10 (bits 2 and 8)
						// gives the labels at 1 and 3 joined by a comma.
						String decription = "";
						if((event.weekdayMask & 1 )== 1){
							decription = decription + "," + labels[0];
						}
						if((event.weekdayMask & 2) == 2){
							decription = decription + "," + labels[1];
						}
						if((event.weekdayMask & 4) == 4){
							decription = decription + "," + labels[2];
						}
						if((event.weekdayMask & 8) == 8){
							decription = decription + "," + labels[3];
						}
						if((event.weekdayMask & 16) == 16){
							decription = decription + "," + labels[4];
						}
						if((event.weekdayMask & 32) == 32){
							decription = decription + "," + labels[5];
						}
						if((event.weekdayMask & 64) == 64){
							decription = decription + "," + labels[6];
						}
						
						decription = decription.substring(1, decription.length());
						label = multiple[3] + "(" + decription + ")";
					}
					break;
				case 3:
					if(event.dayOfMonth>0){
						label = multiple[4];
					}else{
						label = multiple[4];
					}
					break;
				case 4:
					label = multiple[5];
					break;
				default:
					break;
			}
			
			
		}

		return label;
	}

	/**
	 * Takes a 0-based index, unlike Calendar's 1-based DAY_OF_WEEK, and returns an empty string
	 * outside the array.
	 */
	String getWeekdayName(int dayofweek) {
		String[] names = context.getResources().getStringArray(R.array.days_of_week);
		if (dayofweek >= 0 && dayofweek < names.length) {
			return names[dayofweek];
		} else {
			return "";
		}
	}
}
