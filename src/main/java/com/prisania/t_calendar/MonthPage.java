/*
 * Drives one page of a month calendar: a 42-cell day grid above a list that shows the selected
 * day's entries under a date header. The constructor binds the views, registers a content observer
 * and sizes the background for a few known screens. showMonth then runs in a fixed order: build
 * the MonthGrid, load data with loadData, paint cells with populateCells, then select the
 * remembered cell. populateCells tags each cell with a MonthSlotState, and every selection path
 * reads that tag to refill the list, the footer and the header. The selection paths share
 * selectedPosition, selectedCell, events and the list backing.
 */
package com.prisania.t_calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisania.custom.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as the click listener for every grid cell and the item-click listener for the day list,
 * so both kinds of input come back to onClick and onItemClick below.
 */
public class MonthPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	private int month;

	private LayoutInflater inflater;

	/**
	 * DataBase Access
	 */
	DayDataSet dayDataSet = null;

	/**
	 * Layout Widgets
	 */
	ViewGroup rootView = null;
	/**
	 * When true, onClick, onItemClick and both footer buttons do nothing. selectByDate and
	 * selectPosition do not check it and still change the selection.
	 */
	boolean readOnly = false;

	/**
	 * Index i in each of these five id arrays names the parts of the same grid cell i. Each array
	 * has 42 entries, matching the loop bound used in the constructor and in populateCells.
	 */
	private int[] cellIds = { R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3,
			R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8,
			R.id.cell9, R.id.cell10, R.id.cell11, R.id.cell12, R.id.cell13,
			R.id.cell14, R.id.cell15, R.id.cell16, R.id.cell17, R.id.cell18,
			R.id.cell19, R.id.cell20, R.id.cell21, R.id.cell22, R.id.cell23,
			R.id.cell24, R.id.cell25, R.id.cell26, R.id.cell27, R.id.cell28,
			R.id.cell29, R.id.cell30, R.id.cell31, R.id.cell32, R.id.cell33,
			R.id.cell34, R.id.cell35, R.id.cell36, R.id.cell37, R.id.cell38,
			R.id.cell39, R.id.cell40, R.id.cell41 };
	private int[] dateTextIds = { R.id.date0, R.id.date1, R.id.date2,
			R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7,
			R.id.date8, R.id.date9, R.id.date10, R.id.date11, R.id.date12,
			R.id.date13, R.id.date14, R.id.date15, R.id.date16, R.id.date17,
			R.id.date18, R.id.date19, R.id.date20, R.id.date21, R.id.date22,
			R.id.date23, R.id.date24, R.id.date25, R.id.date26, R.id.date27,
			R.id.date28, R.id.date29, R.id.date30, R.id.date31, R.id.date32,
			R.id.date33, R.id.date34, R.id.date35, R.id.date36, R.id.date37,
			R.id.date38, R.id.date39, R.id.date40, R.id.date41 };
	private int[] eventIcon1Ids = { R.id.event0_0, R.id.event1_0, R.id.event2_0,
			R.id.event3_0, R.id.event4_0, R.id.event5_0, R.id.event6_0,
			R.id.event7_0, R.id.event8_0, R.id.event9_0, R.id.event10_0,
			R.id.event11_0, R.id.event12_0, R.id.event13_0, R.id.event14_0,
			R.id.event15_0, R.id.event16_0, R.id.event17_0, R.id.event18_0,
			R.id.event19_0, R.id.event20_0, R.id.event21_0, R.id.event22_0,
			R.id.event23_0, R.id.event24_0, R.id.event25_0, R.id.event26_0,
			R.id.event27_0, R.id.event28_0, R.id.event29_0, R.id.event30_0,
			R.id.event31_0, R.id.event32_0, R.id.event33_0, R.id.event34_0,
			R.id.event35_0, R.id.event36_0, R.id.event37_0, R.id.event38_0,
			R.id.event39_0, R.id.event40_0, R.id.event41_0 };
	private int[] eventIcon2Ids = { R.id.event0_1, R.id.event1_1, R.id.event2_1,
			R.id.event3_1, R.id.event4_1, R.id.event5_1, R.id.event6_1,
			R.id.event7_1, R.id.event8_1, R.id.event9_1, R.id.event10_1,
			R.id.event11_1, R.id.event12_1, R.id.event13_1, R.id.event14_1,
			R.id.event15_1, R.id.event16_1, R.id.event17_1, R.id.event18_1,
			R.id.event19_1, R.id.event20_1, R.id.event21_1, R.id.event22_1,
			R.id.event23_1, R.id.event24_1, R.id.event25_1, R.id.event26_1,
			R.id.event27_1, R.id.event28_1, R.id.event29_1, R.id.event30_1,
			R.id.event31_1, R.id.event32_1, R.id.event33_1, R.id.event34_1,
			R.id.event35_1, R.id.event36_1, R.id.event37_1, R.id.event38_1,
			R.id.event39_1, R.id.event40_1, R.id.event41_1 };

	private int[] lunarTextIds = { R.id.lunar0, R.id.lunar1, R.id.lunar2,
			R.id.lunar3, R.id.lunar4, R.id.lunar5, R.id.lunar6, R.id.lunar7,
			R.id.lunar8, R.id.lunar9, R.id.lunar10, R.id.lunar11, R.id.lunar12,
			R.id.lunar13, R.id.lunar14, R.id.lunar15, R.id.lunar16,
			R.id.lunar17, R.id.lunar18, R.id.lunar19, R.id.lunar20,
			R.id.lunar21, R.id.lunar22, R.id.lunar23, R.id.lunar24,
			R.id.lunar25, R.id.lunar26, R.id.lunar27, R.id.lunar28,
			R.id.lunar29, R.id.lunar30, R.id.lunar31, R.id.lunar32,
			R.id.lunar33, R.id.lunar34, R.id.lunar35, R.id.lunar36,
			R.id.lunar37, R.id.lunar38, R.id.lunar39, R.id.lunar40,
			R.id.lunar41 };
	private int[] weatherIconIds = { R.id.wicon0, R.id.wicon1, R.id.wicon2,
			R.id.wicon3, R.id.wicon4, R.id.wicon5, R.id.wicon6, R.id.wicon7,
			R.id.wicon8, R.id.wicon9, R.id.wicon10, R.id.wicon11, R.id.wicon12,
			R.id.wicon13, R.id.wicon14, R.id.wicon15, R.id.wicon16,
			R.id.wicon17, R.id.wicon18, R.id.wicon19, R.id.wicon20,
			R.id.wicon21, R.id.wicon22, R.id.wicon23, R.id.wicon24,
			R.id.wicon25, R.id.wicon26, R.id.wicon27, R.id.wicon28,
			R.id.wicon29, R.id.wicon30, R.id.wicon31, R.id.wicon32,
			R.id.wicon33, R.id.wicon34, R.id.wicon35, R.id.wicon36,
			R.id.wicon37, R.id.wicon38, R.id.wicon39, R.id.wicon40,
			R.id.wicon41 };

	/**
	 * Each cell's tag holds a MonthSlotState: its cell index, its day, that day's entries and the
	 * holiday flag.
	 */
	ViewGroup[] cells = new ViewGroup[42];
	/**
	 * Parallel to cells: slot i holds a child view found inside cells[i] by the constructor loop.
	 */
	private TextView[] dateTexts = new TextView[42];
	private ImageView[] eventIcons1 = new ImageView[42];
	private ImageView[] eventIcons2 = new ImageView[42];
	private TextView[] lunarTexts = new TextView[42];
	private ImageView[] weatherIcons = new ImageView[42];

	/**
	 * Data
	 */
	int selectedPosition = -1;
	/**
	 * Replaced on every showMonth call; loadData, populateCells, selectByDate and selectToday all
	 * read its month bounds.
	 */
	MonthGrid monthModel = null;
	/**
	 * Survives month changes: showMonth clicks cells[selectedCell], so the same grid position is
	 * selected in the new month. It starts at the first cell.
	 */
	int selectedCell = 0;
	/**
	 * False while showMonth is rebuilding the page and true once it has finished.
	 */
	boolean loaded = false;
	Fragment fragment;
	private ContentResolver resolver;
	private MonthObserver observer;
	Handler handler;

	private ListView listView;
	private LinearLayout headerLayout;
	private LinearLayout headerTextLayout;
	private TextView headerText;
	private AutoResizeTextView headerTitle;
	private ImageView backgroundView;
	private LinearLayout footerLayout;
	private int redColor;
	private int blueColor;
	private int defaultTextColor;
	/**
	 * Backing list handed to the adapter in populateCells; each selection clears it and refills it
	 * with the chosen day's entries.
	 */
	private ArrayList<EventItem> listItems;
	private ScheduleListAdapter listAdapter;
	private String primaryText;
	private String secondaryText;
	private String defaultColor;
	private String textColor;
	private HolidayCache lunarHelper;
	private Marks marks;
	/**
	 * Days from monthModel; index i is shown in cell i, and selectByDate and getSelectedDate index
	 * it the same way.
	 */
	ArrayList<CalendarDay> days;
	/**
	 * Entries of the selected day; onItemClick maps a list row to it by subtracting one for the
	 * header row.
	 */
	private ArrayList<EventItem> events;

	/**
	 * Static and overwritten by each new instance, so it holds the application context of the
	 * latest page built.
	 */
	public static Context appContext;

	/**
	 * Needs the fragment already attached to its activity, because nearly every line below calls
	 * getActivity().
	 */
	MonthPage(Fragment fragment, Handler handler, ViewGroup rootView) {
		this.fragment = fragment;
		appContext = this.fragment.getActivity().getApplicationContext();
		inflater = (LayoutInflater) this.fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
		this.resolver = this.fragment.getActivity().getContentResolver();
		this.observer = new MonthObserver(this, handler);
		// Watches the events URI and the app's own data, with their descendants. unregisterObserver
		// must be called when this view is dropped, or the observer stays registered.
		this.resolver.registerContentObserver(Uri.parse(CalendarUris
				.eventsUri()), true, this.observer);
		// The same observer object is registered for both URIs, so the single call in
		// unregisterObserver removes both registrations.
		this.resolver.registerContentObserver(Uri.parse("content://" + appContext.getString(R.string.authority)), true, this.observer);
		this.rootView = rootView;

		listView = (ListView) rootView.findViewById(R.id.listView);
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.month4_header_text, null);
		headerTextLayout = (LinearLayout) headerLayout
				.findViewById(R.id.header_layout);
		headerText = (TextView) headerLayout.findViewById(R.id.header_text);
		headerTitle = (AutoResizeTextView) headerLayout
				.findViewById(R.id.header_title);
		backgroundView = (ImageView) rootView.findViewById(R.id.backgroundImage);
		// Header and footer are attached here, before populateCells gives the list its first
		// adapter.
		listView.addHeaderView(headerLayout);
		footerLayout = (LinearLayout) inflater.inflate(
				R.layout.list_footer_layout, null);
		Button footerLeft = (Button) footerLayout
				.findViewById(R.id.footer_left);
		Button footerRight = (Button) footerLayout
				.findViewById(R.id.footer_right);
		listView.addFooterView(footerLayout);
		// Opens the schedule editor (op 1) for the selected day, keeping the current hour. It is
		// started from the activity with request code 101, so the result goes to the activity
		// rather than the fragment.
		footerLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (readOnly == false) {
					CalendarDay day = ((MonthSlotState) cells[selectedPosition]
							.getTag()).day;
					Date date = new Date();
					int hours = date.getHours();
					date.setTime(day.getStartMillis());
					date.setHours(hours);	// keep current hour
					Intent intent = new Intent(MonthPage.this.fragment.getActivity(),
							ScRegAct.class);
					intent.putExtra("op", 1);
					intent.putExtra("title", MonthPage.this.fragment.getActivity()
							.getText(R.string.menu_insert).toString());
					intent.putExtra("date", date);
					MonthPage.this.fragment.getActivity().startActivityForResult(intent,
							101);
				}
			}
		});
		// Opens the diary editor (op 1) for the selected day at its start time. It is started from
		// the fragment with request code 111, and selection code hides this button for future
		// days.
		footerRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (readOnly == false) {
					CalendarDay day = ((MonthSlotState) cells[selectedPosition]
							.getTag()).day;
					Date date = new Date();
					date.setTime(day.getStartMillis());
					Intent intent = new Intent(MonthPage.this.fragment.getActivity(),
							BlogRegAct.class);
					intent.putExtra("op", 1);
					intent.putExtra("date", date);
					MonthPage.this.fragment.startActivityForResult(intent, 111);
				}
			}
		});

		this.redColor = this.fragment.getActivity().getResources()
				.getColor(R.color.disabled_red_text);
		this.blueColor = this.fragment.getActivity().getResources()
				.getColor(R.color.disabled_blue_text);
		this.defaultTextColor = this.fragment.getActivity().getResources()
				.getColor(R.color.dark_gray_text);

		// Finds each cell by its id, then finds that cell's parts inside it.
		for (int i = 0; i < 42; i++) {
			cells[i] = (LinearLayout) this.rootView.findViewById(cellIds[i]);
			dateTexts[i] = (TextView) cells[i].findViewById(dateTextIds[i]);
			eventIcons1[i] = (ImageView) cells[i]
					.findViewById(eventIcon1Ids[i]);
			eventIcons2[i] = (ImageView) cells[i]
					.findViewById(eventIcon2Ids[i]);
			lunarTexts[i] = (TextView) cells[i].findViewById(lunarTextIds[i]);
			weatherIcons[i] = (ImageView) cells[i]
					.findViewById(weatherIconIds[i]);
		}

		marks = new Marks(this.fragment.getActivity());

		// get screen size
		WindowManager wm = (WindowManager) this.fragment.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// Raw display size in pixels. It is compared below against exact resolutions, so any
		// screen not listed keeps the layout's own sizes.
		int width = 0, height = 0;
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		Display activityDisplay = this.fragment.getActivity().getWindowManager()
				.getDefaultDisplay();
		activityDisplay.getMetrics(dm);
		float density = dm.density;

		// At density 1.5 and 2, only the exact width×height pairs listed change the background
		// height (and at 640×960 its image width). Every other size at those densities is left
		// alone.
		if (density == 1.5) {
			// 480x854
			if (width == 480 && height == 854) {
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = 400;
			}
			// 480x800
			else if (width == 480 && height == 800) {
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = 400;
			}
			// 540x960
			else if (width == 540 && height == 960) {
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = 450;
			}
		} else if (density == 2) {
			// 640x960
			if (width == 640 && height == 960) {
				View im1 = rootView
						.findViewById(R.id.backgroundImage);
				im1.getLayoutParams().width = 540;
				View im2 = rootView
						.findViewById(R.id.backgroundLayout);
				im2.getLayoutParams().height = 450;
			}
			// 720x1280
			else if (width == 720 && height == 1280) {
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = 600;
			}
			// 720x1184
			else if (width == 720 && height == 1184) {
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = 600;
			}

		}
		// density=1
		else if (density == 1) {
			float aspect = (float) height / (float) width;

			// 320x480
			if (height == 480 || width == 320) {
				View im1 = rootView
						.findViewById(R.id.backgroundImage);
				im1.getLayoutParams().width = 288;
				View im2 = rootView
						.findViewById(R.id.backgroundLayout);
				im2.getLayoutParams().height = 240;
			}
			else if (height < 800 && width < 480) {

			} else {
				// Scales a 400-pixel height by 480/width. A 600-wide screen gets 0.8 × 400 = 320,
				// and a 1280-wide screen gets 150, so wider screens get a shorter background.
				int target_width = 480;
				float ratio = (float) target_width / width;
				int target_height = (int) (ratio * 400);
				View im = rootView
						.findViewById(R.id.backgroundLayout);
				im.getLayoutParams().height = target_height;

			}
		}

	}

	/**
	 * Shows the forecast icon for a cell and hides its holiday text in its place. The preference
	 * under the date key gives a code that becomes the drawable name "ic_weather" plus that code.
	 * A missing key reads as "-1" and hides the icon.
	 */
	private void loadWeatherIcon(int pos, int mapDateInt) {
		weatherIcons[pos].setVisibility(View.VISIBLE);
		lunarTexts[pos].setVisibility(View.GONE);
		int icon = 0;
		SharedPreferences prefs = this.fragment.getActivity()
				.getSharedPreferences("weather_5day_icon", Context.MODE_PRIVATE);
		String ic = prefs.getString(String.valueOf(mapDateInt), "-1");
		if (!ic.equals("-1")) {
			icon = this.fragment.getResources().getIdentifier(
					"ic_weather" + ic, "drawable",
					this.fragment.getActivity().getPackageName());
		}
		// getIdentifier returns 0 when no drawable has that name, so an unknown code also hides
		// the icon rather than failing.
		if (icon != 0) {
			Drawable weatherImg = this.fragment.getActivity()
					.getApplicationContext().getResources()
					.getDrawable(icon);
			if (weatherImg != null) {
				weatherIcons[pos].setImageDrawable(weatherImg);
			}
		} else {
			weatherIcons[pos].setVisibility(View.GONE);
		}
	}

	/**
	 * Recycles the current background image before installing the new bitmap. An alpha of 80 out
	 * of 255 draws it faint behind the grid.
	 */
	void updateBackground() {
		Bitmap myBitmap = BackgroundImages.getDefaultBackground(this.fragment
				.getActivity());
		BitmapLoader.recycleImage(this.backgroundView);
		BitmapDrawable mydrawable = new BitmapDrawable(myBitmap);
		mydrawable.setAlpha(80);
		this.backgroundView.setBackgroundDrawable(mydrawable);
	}

	/**
	 * Selects the first grid day whose date key equals mapDateInt. That day can lie outside the
	 * month when it is one of the leading or trailing days. A key not in the grid leaves the
	 * selection unchanged.
	 */
	void selectByDate(int mapDateInt) {
		// month start
		Date date = this.monthModel.getMonthStart();
		// today
		Date today = new Date();
		boolean dateExists = false;
		int position = 0;
		// Check whether current dateInt exists, if dateInt not exists cancel
		// select process
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).getDateKey() == mapDateInt) {
				dateExists = true;
				position = i;
				break;
			}
		}
		if (dateExists == true) {
			// dateInt exists
			if (selectedPosition >= 0) {
				this.cells[selectedPosition].setEnabled(true);
			}
			selectedPosition = position;
			// reset all cells enable
			for (int j = 0; j < this.cells.length; j++) {
				if (!this.cells[j].isEnabled()) {
					this.cells[j].setEnabled(true);
				}
			}
			// set disable selected cell
			this.cells[position].setEnabled(false);
			MonthSlotState state = (MonthSlotState) cells[position].getTag();
			CalendarDay day = state.day;
			selectedCell = state.cellIndex;
			events = state.entries;
			boolean haslunar = state.holiday;
			// The diary button and its divider are hidden only when the day starts after now.
			// Today and past days show them.
			if (System.currentTimeMillis() < day.getStartMillis()) {
				footerLayout.findViewById(R.id.footer_right).setVisibility(
						View.GONE);
				footerLayout
						.findViewById(R.id.footer_divider)
						.setVisibility(View.GONE);
			} else {
				footerLayout.findViewById(R.id.footer_right).setVisibility(
						View.VISIBLE);
				footerLayout.findViewById(R.id.footer_divider).setVisibility(
						View.VISIBLE);
			}
			// reset list contents
			listItems.clear();
			listAdapter.clear();
			listAdapter.setDayCursor(day);
			listItems.addAll(events);
			listAdapter.notifyDataSetInvalidated();
			// state.cellIndex equals position, because populateCells sets cellIndex to the cell index.
			selectedPosition = state.cellIndex;
			// selected dateInt informations
			showDayDetail(day, haslunar);
		}

	}

	/**
	 * Steps must stay in this order. loadData sets days, lunarHelper and dayDataSet, which
	 * populateCells reads. populateCells creates the list adapter and the cell tags that onClick
	 * then needs.
	 */
	void showMonth(int year, int month) {
		this.month = month;
		this.monthModel = new MonthGrid();
		this.monthModel.fillDays(year, month);
		// mark load month
		this.loaded = false;
		this.loadData();
		this.updateBackground();
		this.populateCells(this.days, this.dayDataSet);
		// Goes through onClick, so in read-only mode no cell is selected and the header keeps its
		// old text.
		this.onClick(this.cells[selectedCell]);
		this.loaded = true;
	}

	/**
	 * Fills the list header through AlarmSettings.markupTemplate with four values in order: base
	 * colour, short label, accent colour, long label. A holiday gets a red accent plus a
	 * left-aligned red title. Otherwise Sunday is red, Saturday blue and other days dark gray,
	 * with the title hidden and the text centred.
	 */
	void showDayDetail(CalendarDay day, boolean hasLunar) {
		this.primaryText = day.getShortLabel();
		this.secondaryText = day.getLongLabel();
		this.defaultColor = "#101010";
		if (hasLunar == true) {
			// A holiday title sits left of the date text, and a plain date is centred.
			this.headerTextLayout.setGravity(Gravity.LEFT);
			this.textColor = "#FF0000";
			String lunarText = this.lunarHelper.getHolidayName(day.getDateKey());
			this.headerTitle.setText(lunarText);
			this.headerTitle.setVisibility(View.VISIBLE);
			this.headerTitle.setTextColor(redColor);
		} else {
			this.headerTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			this.headerTitle.setVisibility(View.INVISIBLE);
			if (day.getDayOfWeek() == Calendar.SUNDAY) {
				this.textColor = "#FF0000";
			} else if (day.getDayOfWeek() == Calendar.SATURDAY) {
				this.textColor = "#0000FF";
			} else {
				this.textColor = "#101010";
			}
		}
		Spanned styled = Html.fromHtml(String.format(
				AlarmSettings.markupTemplate, defaultColor, primaryText,
				textColor, secondaryText));
		this.headerText.setText(styled);
	}

	/**
	 * Repaints the whole grid for days and rebuilds the list adapter, then clears the selection.
	 * One of the select methods or onClick must run afterwards to fill the list and header.
	 */
	void populateCells(ArrayList<CalendarDay> days, DayDataSet dayDataSet) {
		// update background
		this.updateBackground();

		this.selectedPosition = -1;

		// recreate list
		this.listItems = new ArrayList<EventItem>();
		this.listAdapter = new ScheduleListAdapter(this.fragment.getActivity(),
				R.layout.medium_row_layout, this.listItems);
		this.listView.setAdapter(this.listAdapter);
		this.listView.setOnItemClickListener(this);
		this.listAdapter.notifyDataSetInvalidated();

		TextView header = (TextView) this.rootView
				.findViewById(R.id.month_year_label);
		header.setText(DateFormats
				.formatMonthYear(this.monthModel.getMonthStart()));

		// Resets all 42 cells, not just days.size(), so no icon or holiday text carries over from
		// the previous month.
		for (int i = 0; i < 42; i++) {
			if (this.eventIcons1[i].getVisibility() == View.VISIBLE) {
				this.eventIcons1[i].setVisibility(View.INVISIBLE);
			}
			if (this.eventIcons2[i].getVisibility() == View.VISIBLE) {
				this.eventIcons2[i].setVisibility(View.INVISIBLE);
			}
			this.dateTexts[i].setTextColor(this.defaultTextColor);
			this.lunarTexts[i].setVisibility(View.INVISIBLE);
		}

		// current date
		Date date = new Date();
		int date_day = date.getDate();
		int date_month = date.getMonth() + 1;
		int date_year = date.getYear() + 1900;

		boolean hasWicon = false;
		for (int i = 0; i < days.size(); i++) {
			ArrayList<EventItem> list;
			boolean hasLunar = false;
			// Checked for every day. The holiday text only appears on in-month days, but the flag
			// is stored in the cell's state, so selecting a leading or trailing holiday still
			// shows its title in the header.
			hasLunar = this.lunarHelper.isHoliday(days.get(i).getDateKey());
			if (days.get(i).isInMonth()) {
				if (days.get(i).getDayOfWeek() == Calendar.SUNDAY) {
					this.dateTexts[i]
							.setTextColor(this.fragment.getActivity()
									.getResources()
									.getColor(R.color.disabled_red_text));
				}
				if (days.get(i).getDayOfWeek() == Calendar.SATURDAY) {
					this.dateTexts[i]
							.setTextColor(this.fragment.getActivity()
									.getResources()
									.getColor(R.color.disabled_blue_text));
				}
				// holiday
				if (hasLunar) {
					this.dateTexts[i]
							.setTextColor(this.fragment.getActivity()
									.getResources()
									.getColor(R.color.disabled_red_text));
					String lunarText = this.lunarHelper
							.getHolidayName(days.get(i).getDateKey());
					this.lunarTexts[i].setText(lunarText);
					this.lunarTexts[i].setVisibility(View.VISIBLE);
				}
				// hide weather icon by default
				this.weatherIcons[i].setVisibility(View.GONE);
				// Date keys are compared as yyyymmdd integers, and the substrings below assume an
				// eight-digit key.
				int mapDate = days.get(i).getDateKey();
				int mapMonth = Integer.valueOf(String.valueOf(mapDate)
						.substring(4, 6));
				int mapYear = Integer.valueOf(String.valueOf(mapDate)
						.substring(0, 4));
				// set limit 5 days
				Calendar cal = Calendar.getInstance();
				int middle = 0, leftDate = 0, rightDate = 0;
				middle = cal.get(Calendar.YEAR) * 10000
						+ (cal.get(Calendar.MONTH) + 1) * 100
						+ cal.get(Calendar.DAY_OF_MONTH);
				cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)
						+ 4);
				leftDate = cal.get(Calendar.YEAR) * 10000
						+ (cal.get(Calendar.MONTH) + 1) * 100;
				rightDate = leftDate + cal.get(Calendar.DAY_OF_MONTH);
				// Plain integer comparison works across month and year ends because yyyymmdd keys
				// sort in date order.
				if (mapDate >= middle && mapDate <= rightDate) {
					// within forecast range
					loadWeatherIcon(i, mapDate);
					hasWicon = true;
				} else {
					if (hasWicon == true) {
						hasWicon = false;
					} else {
						weatherIcons[i].setVisibility(View.GONE);
					}
					weatherIcons[i].setVisibility(View.GONE);
				}
			} else {
				this.dateTexts[i]
						.setTextColor(this.fragment.getActivity()
								.getResources()
								.getColor(R.color.disabled_date_text));
				this.weatherIcons[i].setVisibility(View.GONE);
			}
			// Only in-month days query dayDataSet. Other days get an empty list, so they show no
			// icons and an empty day list when selected.
			if (days.get(i).isInMonth()) {
				list = dayDataSet.getEvents(days.get(i).getStartMillis(), days
						.get(i).getEndMillis());
			} else {
				list = new ArrayList<EventItem>();
			}
			// At most two icons per cell: the first entry fills icon 1, the second fills icon 2,
			// and later entries are counted but not drawn. Diary entries use their own image name.
			// Other entries use their record's mark, or AlarmSettings.defaultMark when the event
			// or its record is null.
			if (list.size() > 0) {
				int icoNum = 0;
				for (int j = 0; j < list.size(); j++) {
					icoNum = icoNum + 1;
					if (icoNum <= 2) {
						if (icoNum == 1) {
							if (list.get(j).isSpecial) {
								this.eventIcons1[i].setImageResource(marks
										.getMarkResource(list.get(j).imageName));
								this.eventIcons1[i]
										.setVisibility(View.VISIBLE);
							} else {
								if (list.get(j).event != null
										&& list.get(j).event.record != null) {
									this.eventIcons1[i]
											.setImageResource(marks
													.getMarkResource(list.get(j).event.record
															.getMark()));
									this.eventIcons1[i]
											.setVisibility(View.VISIBLE);
								} else {
									this.eventIcons1[i]
											.setImageResource(marks
													.getMarkResource(AlarmSettings.defaultMark));
									this.eventIcons1[i]
											.setVisibility(View.VISIBLE);
								}
							}
						} else {
							if (list.get(j).isSpecial) {
								this.eventIcons2[i].setImageResource(marks
										.getMarkResource(list.get(j).imageName));
								this.eventIcons2[i]
										.setVisibility(View.VISIBLE);
							} else {
								if (list.get(j).event != null
										&& list.get(j).event.record != null) {
									this.eventIcons2[i]
											.setImageResource(marks
													.getMarkResource(list.get(j).event.record
															.getMark()));
									this.eventIcons2[i]
											.setVisibility(View.VISIBLE);
								} else {
									this.eventIcons2[i]
											.setImageResource(marks
													.getMarkResource(AlarmSettings.defaultMark));
									this.eventIcons2[i]
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
			// This tag is the only link from a clicked cell back to its day, entries and holiday
			// flag; every selection path casts getTag() to it.
			MonthSlotState state = new MonthSlotState(this);
			state.cellIndex = i;
			state.day = days.get(i);
			state.entries = list;
			state.holiday = hasLunar;
			this.cells[i].setTag(state);
			this.cells[i].setOnClickListener(this);
			this.dateTexts[i].setText(String.valueOf(days.get(i)
					.getDayOfMonth()));

		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Call when the page is dropped; one call removes both registrations made in the constructor.
	 */
	public void unregisterObserver() {
		this.resolver.unregisterContentObserver(this.observer);
	}

	/**
	 * Same selection work as onClick, but it takes a cell index and ignores readOnly. position
	 * must be within 0..41, and populateCells must already have tagged the cells.
	 */
	void selectPosition(int position) {
		this.selectedPosition = position;
		// reset all cells enable true
		for (int j = 0; j < this.cells.length; j++) {
			if (!this.cells[j].isEnabled()) {
				this.cells[j].setEnabled(true);
			}
		}
		// set disable selected cell
		this.cells[selectedPosition].setEnabled(false);
		MonthSlotState state = (MonthSlotState) cells[selectedPosition]
				.getTag();
		CalendarDay day = state.day;
		selectedCell = state.cellIndex;
		events = state.entries;
		boolean haslunar = state.holiday;
		if (System.currentTimeMillis() < day.getStartMillis()) {
			footerLayout.findViewById(R.id.footer_right).setVisibility(
					View.GONE);
			footerLayout
					.findViewById(R.id.footer_divider)
					.setVisibility(View.GONE);
		} else {
			footerLayout.findViewById(R.id.footer_right).setVisibility(
					View.VISIBLE);
			footerLayout.findViewById(R.id.footer_divider).setVisibility(
					View.VISIBLE);
		}
		// reset list contents
		listItems.clear();
		listAdapter.clear();
		listAdapter.setDayCursor(day);
		listItems.addAll(events);
		listAdapter.notifyDataSetInvalidated();
		selectedPosition = state.cellIndex;
		// selected dateInt informations
		showDayDetail(day, haslunar);
	}

	/**
	 * Hands the page to a MonthLoader on a new thread. populateCells and the select methods touch
	 * views, so they must run on the UI thread.
	 */
	public void loadInBackground() {
		MonthLoader loader = new MonthLoader(this);
		new Thread(loader).start();
	}

	/**
	 * Builds dayDataSet for the month range. It merges calendar events, first annotated with the
	 * active records from EventFilter, with diary entries from DiaryQuery, and wraps the sorted
	 * result in DayListData. The local events list here is separate from the field of the same
	 * name.
	 */
	void loadData() {
		// get sync manager
		CalendarReader syncManager = AlarmSettings
				.getSyncManager(this.fragment.getActivity());
		syncManager.refresh();
		// get holidays
		this.lunarHelper = AlarmSettings
				.getHolidays(this.fragment.getActivity());
		this.days = this.monthModel.getDays();
		ArrayList<Event> records = new ArrayList<Event>();
		EventFilter filter = new EventFilter(this.fragment.getActivity());
		filter.queryActiveEvents(this.fragment.getActivity(), records,
				this.monthModel.getMonthStartMillis(),
				this.monthModel.getMonthEndMillis());
		ArrayList<EventItem> customEvents = new ArrayList<EventItem>();
		DiaryQuery customQuery = new DiaryQuery(this.fragment.getActivity());
		customQuery.queryRange(this.fragment.getActivity(), customEvents,
				this.monthModel.getMonthStartMillis(),
				this.monthModel.getMonthEndMillis());
		ArrayList<EventItem> events = EventQuery.query(this.fragment
				.getActivity(), this.resolver,
				this.monthModel.getMonthStartMillis(),
				this.monthModel.getMonthEndMillis(), null);
		EventAnnotator.annotate(events, records);
		ArrayList<EventItem> merged = DiaryQuery
				.mergeSorted(events, customEvents);
		this.dayDataSet = new DayListData(merged);
	}

	/**
	 * Selects today only when the page shows the current year and month; any other month keeps its
	 * existing selection.
	 */
	void selectToday() {
		Date date = this.monthModel.getMonthStart();
		Date today = new Date();
		if ((today.getYear() == date.getYear())
				&& (today.getMonth() == date.getMonth())) {
			int current_date = DateFormats.toZonedDateInt(
					Long.valueOf(today.getTime()), TimeZone.getDefault()
							.getID(), TimeZone.getDefault().getID());
			selectByDate(current_date);
		}
	}

	/**
	 * Getter Method
	 */

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	/**
	 * Returns the selected day's date with the current hour and minute. If today is 09:41 and a
	 * day is selected, the result is that day at 09:41, and with no selection it is simply now.
	 */
	Date getSelectedDate() {
		Date select_date = new Date();
		Date current_date = new Date();
		if (selectedPosition >= 0) {
			select_date.setTime(days.get(selectedPosition).getStartMillis());
			select_date.setHours(current_date.getHours());
			select_date.setMinutes(current_date.getMinutes());
		}
		return select_date;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Callback Method
	 */

	public void onClick(View v) {
		if (readOnly == false) {
			// get instance data
			MonthSlotState state = (MonthSlotState) v.getTag();
			CalendarDay day = state.day;
			this.selectedCell = state.cellIndex;
			this.events = state.entries;
			boolean showLunar = state.holiday;
			// disable selected cell, enable all others
			for (int j = 0; j < this.cells.length; j++) {
				if (state.cellIndex == j) {
					this.cells[j].setEnabled(false);
				} else {
					if (!this.cells[j].isEnabled()) {
						this.cells[j].setEnabled(true);
					}
				}
			}
			if (System.currentTimeMillis() < day.getStartMillis()) {
				footerLayout.findViewById(R.id.footer_right).setVisibility(
						View.GONE);
				footerLayout
						.findViewById(R.id.footer_divider)
						.setVisibility(View.GONE);
			} else {
				footerLayout.findViewById(R.id.footer_right).setVisibility(
						View.VISIBLE);
				footerLayout.findViewById(R.id.footer_divider).setVisibility(
						View.VISIBLE);
			}
			// reset list contents
			this.listItems.clear();
			this.listAdapter.clear();

			this.listAdapter.setDayCursor(day);
			this.listItems.addAll(events);
			this.listAdapter.notifyDataSetInvalidated();
			this.selectedPosition = state.cellIndex;
			this.showDayDetail(day, showLunar);
		}
	}

	/**
	 * Row positions count the header as 0, so row n maps to events[n - 1]. The footer row falls
	 * past events.size() and is ignored.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (this.readOnly == false) {
			// caution position 0 <- header
			if (position == 0) {

			} else if (position - 1 < events.size()) {
				EventItem item = events.get(position - 1);
				// Diary rows are rebuilt into a DiaryEntry from the item's fields. memo carries
				// the image path and imageName the mark, and the entry opens in detail mode (op 2)
				// with request code 111.
				if (item.isSpecial) { // blog data
					Intent intent = new Intent(this.fragment.getActivity(),
							BlogDetailAct.class);
					DiaryEntry blog = new DiaryEntry();
					blog.setId(Long.valueOf(item.eventId));
					Date date = new Date();
					date.setTime(item.start);
					blog.setDate(date);
					blog.setTitle(item.title);
					blog.setMemo(item.description);
					blog.setLocation(item.location);
					blog.setImagePath(item.memo);
					blog.setMark(item.imageName);
					intent.putExtra("op", 2);
					intent.putExtra("blog", blog);
					intent.putExtra("date", getSelectedDate());
					this.fragment.startActivityForResult(intent,
							111);
				} else { // schedule data
					// Schedule rows pass the item itself and its start time to the detail screen
					// in op 2, with request code 101.
					Intent intent = new Intent(this.fragment.getActivity(),
							ScDetail.class);
					intent.putExtra("op", 2);
					intent.putExtra("dateLong", item.start);
					intent.putExtra("date", getSelectedDate());
					intent.putExtra("event", item);
					this.fragment.startActivityForResult(intent,
							101);
				}
			}
		}
	}
}
