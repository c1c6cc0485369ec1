package com.prisania.t_calendar;

import android.widget.AbsListView;

import java.util.Calendar;

/**
 * onScroll only records a two-month extension at the end the list touches. onScrollStateChanged
 * then starts the load.
 */
class InfiniteScrollListener implements AbsListView.OnScrollListener {
	
	final ScListAct activity;
	boolean loadPrevious;
	boolean loadNext;

	InfiniteScrollListener(ScListAct activity){
		this.activity = activity;
		loadPrevious = false;
		loadNext = false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// updatePending is set here and cleared by ItemBuildTask, so only one range is requested per
		// load.
		if(!activity.updatePending){
			if(firstVisibleItem == 0 &&
					totalItemCount == firstVisibleItem + visibleItemCount){
				// whole list visible: reload with two more months on both sides
				activity.updatePending = true;
				loadPrevious = true;
				loadNext = true;
				activity.dirty = true;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(activity.viewStart);
				// Lenient Calendar rolls the year, e.g. January minus 2 becomes November of the
				// year before.
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-2);
				activity.rangeStart = calendar.getTimeInMillis();
				calendar.setTimeInMillis(activity.viewEnd);
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+2);
				activity.rangeEnd = calendar.getTimeInMillis();
			}else if(totalItemCount == firstVisibleItem + visibleItemCount){
				// reached the bottom: load the following two months
				activity.updatePending = true;
				loadNext = true;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(activity.viewEnd);
				activity.rangeStart = activity.viewEnd;
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+2);
				activity.rangeEnd = calendar.getTimeInMillis();
			}else if(firstVisibleItem == 0){
				// reached the top: load the preceding two months
				activity.updatePending = true;
				loadPrevious = true;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(activity.viewStart);
				activity.rangeEnd = activity.viewStart;
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-2);
				activity.rangeStart = calendar.getTimeInMillis();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// appendRows false makes ItemBuildTask put the new rows in front and keep the scroll
		// position. true appends them.
		if(loadPrevious && loadNext){
			activity.appendRows = true;
			activity.reloadRange(activity.rangeStart, activity.rangeEnd);
			loadPrevious = false;
			loadNext = false;
			activity.firstLoad = true;
			activity.autoScroll = true;
		}else if(loadPrevious){
			activity.appendRows = false;
			activity.reloadRange(activity.rangeStart, activity.rangeEnd);
			loadPrevious = false;
		}else if(loadNext){
			activity.appendRows = true;
			activity.reloadRange(activity.rangeStart, activity.rangeEnd);
			loadNext = false;
		}
		
		
	}
	
}
