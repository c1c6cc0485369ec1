package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lists the events and diary entries day by day, from two months before today to two months
 * after. Scrolling to either end loads two more months (InfiniteScrollListener, ReloadTask,
 * ItemBuildTask), and a change of the data reloads the shown range (ChangeObserver).
 */
public class ScListAct extends Activity implements AdapterView.OnItemClickListener {

	Context context;
	Handler handler = new Handler();
	ListView listView;
	TextView headerText;
	TextView footerText;
	HolidayListAdapter adapter;
	ArrayList<EventSlot> items = new ArrayList<EventSlot>();
	ArrayList<EventItem> events;
	DayDataSet listSource;
	HolidayCache holidays;
	/** The loaded range, and the range the scroll listener asks for next. */
	Long viewStart;
	Long viewEnd;
	Long rangeStart;
	Long rangeEnd;
	int todayKey;
	int scrollPosition = 0;
	boolean firstLoad = true;
	boolean autoScroll = true;
	boolean dirty = false;
	boolean appendRows = true;
	boolean updatePending = true;
	boolean loading = false;
	private ChangeObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.sc_list);
		context = this;
		holidays = AlarmSettings.getHolidays(this);
		todayKey = DateFormats.todayAsInt();

		listView = (ListView) findViewById(R.id.schedule_list);
		headerText = new TextView(this);
		footerText = new TextView(this);
		listView.addHeaderView(headerText, null, false);
		listView.addFooterView(footerText, null, false);
		adapter = new HolidayListAdapter(this, R.layout.grid_holiday_item, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new InfiniteScrollListener(this));
		listView.setOnItemClickListener(this);

		observer = new ChangeObserver(this, handler);
		getContentResolver().registerContentObserver(Uri.parse(CalendarUris.eventsUri()), true, observer);
		getContentResolver().registerContentObserver(Uri.parse("content://" + getString(R.string.authority)), true, observer);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MONTH, -2);
		viewStart = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 4);
		viewEnd = calendar.getTimeInMillis();
		reloadRange(viewStart, viewEnd);
	}

	/**
	 * Loads the range off the UI thread; the shown range grows to take it in. A stale (dirty) list
	 * is replaced by the next build, so then the whole shown range is loaded.
	 */
	void reloadRange(Long start, Long end) {
		if (start < viewStart) {
			viewStart = start;
		}
		if (end > viewEnd) {
			viewEnd = end;
		}
		if (dirty) {
			start = viewStart;
			end = viewEnd;
		}
		new Thread(new ReloadTask(this, start, end)).start();
	}

	/**
	 * Builds listSource for the range the way the month view builds its days: the calendar's
	 * occurrences with their local records, merged with the diary entries.
	 */
	void loadEvents(Long start, Long end) {
		ArrayList<Event> records = new ArrayList<Event>();
		new EventFilter(this).queryActiveEvents(this, records, start, end);
		ArrayList<EventItem> customEvents = new ArrayList<EventItem>();
		new DiaryQuery(this).queryRange(this, customEvents, start, end);
		ArrayList<EventItem> found = EventQuery.query(this, getContentResolver(), start, end, null);
		EventAnnotator.annotate(found, records);
		listSource = new DayListData(DiaryQuery.mergeSorted(found, customEvents));
	}

	/**
	 * Opens the row's event in ScDetail or its diary entry in BlogDetailAct, as the month view does.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EventSlot slot = (EventSlot) parent.getItemAtPosition(position);
		EventItem item = slot.target;
		if (item.isSpecial) {
			DiaryEntry blog = new DiaryEntry();
			blog.setId(Long.valueOf(item.eventId));
			blog.setDate(new Date(item.start));
			blog.setTitle(item.title);
			blog.setMemo(item.description);
			blog.setLocation(item.location);
			blog.setImagePath(item.memo);
			blog.setMark(item.imageName);
			Intent intent = new Intent(this, BlogDetailAct.class);
			intent.putExtra("op", 2);
			intent.putExtra("blog", blog);
			intent.putExtra("date", slot.date);
			startActivityForResult(intent, 111);
		} else {
			Intent intent = new Intent(this, ScDetail.class);
			intent.putExtra("op", 2);
			intent.putExtra("dateLong", item.start);
			intent.putExtra("date", slot.date);
			intent.putExtra("event", item);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As in the month view: with sync on, ChangeObserver reloads the list for the change.
		if (resultCode == RESULT_OK && AlarmSettings.syncEnabled == 0) {
			dirty = true;
			reloadRange(viewStart, viewEnd);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int[] themeResources = ThemeManager.getThemeResources(this);
		findViewById(R.id.header).setBackgroundResource(themeResources[0]);
		((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
	}
}
