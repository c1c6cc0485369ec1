/*
 * Turns the events loaded by ReloadTask into list rows and merges them into ScListAct's item list;
 * ReloadTask posts it to the activity handler after loading. For each day in the range that has
 * events, it adds one header row carrying the date, weekday, holiday flag and the day's first
 * event, then one row for each further event. How the new rows join the list depends on the
 * activity's dirty and appendRows flags. Clearing updatePending at the end lets
 * InfiniteScrollListener request the next range.
 */
package com.prisania.t_calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class ItemBuildTask implements Runnable {

	final ReloadTask parentTask;
	private final Long startTime;
	private final Long endTime;

	ItemBuildTask(ReloadTask parentTask, Long startTime, Long endTime) {
		this.parentTask = parentTask;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	@Override
	public void run() {

		Date date = new Date();
		date.setTime(startTime);

		ArrayList<EventSlot> sessionItems = new ArrayList<EventSlot>();

		// The do-while walks at least one day even when endTime is not after startTime. setDate
		// advances by a calendar day, while each query covers a fixed 86400000 ms window.
		do {

			parentTask.activity.events = 
					parentTask.activity.listSource.getEvents(date.getTime(), date.getTime() + 86400000);

			if (parentTask.activity.events.size() > 0) {

				EventSlot dateSlot = new EventSlot();
				dateSlot.checked = true;
				dateSlot.date = (Date) date.clone();
				dateSlot.title = DateFormats.formatDate(date.getTime());
				dateSlot.location = DateFormats.formatWeekday(date.getTime());
				dateSlot.id = DateFormats.getWeekdayOf(date.getTime());
				dateSlot.target = parentTask.activity.events.get(0);
				dateSlot.position = DateFormats.toZonedDateInt(
						date.getTime(),
						TimeZone.getDefault().getID(),
						TimeZone.getDefault().getID());
				
				dateSlot.selected = parentTask.activity.holidays.isHoliday(dateSlot.position);
				sessionItems.add(dateSlot);

				// On first load, scrollPosition becomes the index just after the first header
				// dated today or later; it is used below when autoScroll is set.
				if (parentTask.activity.firstLoad && parentTask.activity.todayKey <= dateSlot.position) {
					parentTask.activity.firstLoad = false;
					parentTask.activity.scrollPosition = sessionItems.size();
				}

				for (int j = 1; j < parentTask.activity.events.size(); ++j) {
					EventSlot eventSlot = new EventSlot();
					eventSlot.checked = false;
					eventSlot.date = dateSlot.date;
					eventSlot.target = parentTask.activity.events.get(j);
					eventSlot.position = DateFormats.toZonedDateInt(
							date.getTime(),
							TimeZone.getDefault().getID(),
							TimeZone.getDefault().getID());
					
					sessionItems.add(eventSlot);
				}
			}
			date.setDate(date.getDate() + 1);

		} while ((endTime > date.getTime()));

		int firstVisible = parentTask.activity.listView.getFirstVisiblePosition();

		if (parentTask.activity.dirty) {
			parentTask.activity.items.clear();
			parentTask.activity.adapter.clear();
			parentTask.activity.items.addAll(sessionItems);
			parentTask.activity.dirty = false;
		} else if (!parentTask.activity.appendRows) {
			
			// Inserting at index 0 from the last row back keeps the new rows in date order. The
			// selection then moves by the number of inserted rows; for example, 12 rows with row 0
			// visible selects 12, so the same rows stay on screen.
			for (int i = sessionItems.size() - 1; i >= 0; i--) {
				parentTask.activity.items.add(0, sessionItems.get(i));
			}

			if (sessionItems.size() > 0) {
				parentTask.activity.listView.setSelection(
						sessionItems.size() + firstVisible);
			}

		} else {
			for(int i = 0; i < sessionItems.size(); i++){
				parentTask.activity.items.add(sessionItems.get(i));
			}
		}

		if (parentTask.activity.autoScroll) {
			parentTask.activity.autoScroll = false;
			parentTask.activity.listView.setSelection(parentTask.activity.scrollPosition);
		}
		
		parentTask.activity.adapter.notifyDataSetInvalidated();

		parentTask.activity.updatePending = false;
		
		String headerString = String.format(
				parentTask.activity.context.getString(R.string.load_schedule_previous),
				DateFormats.formatDateTime(parentTask.activity.viewStart));
		String footerString = String.format(
				parentTask.activity.context.getString(R.string.load_schedule_next),
				DateFormats.formatDateTime(parentTask.activity.viewEnd - 86400000));
		
		parentTask.activity.headerText.setText(headerString);
		parentTask.activity.footerText.setText(footerString);
		parentTask.activity.loading = true;
	}

}
