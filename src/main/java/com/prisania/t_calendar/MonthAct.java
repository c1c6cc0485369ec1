/*
 * Shows a swipeable month calendar inside a fragment. It keeps three MonthPage instances
 * (previous, current, next), each bound to one of three inflated layouts, and rotates their roles
 * instead of rebuilding them. A ViewFlipper holds at most the outgoing and incoming page. Swipes,
 * the bottom-bar buttons and the date picker all lead to showPreviousMonth, showNextMonth or
 * selectDate, which move currentCal and choose the page in front. The animating and locked flags
 * block touches and clicks while a page slides in or loads on a worker thread. onCreateView must
 * run before the rest, since it creates the handler, layouts, pages and animations they use.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthAct extends Fragment implements GestureDetector.OnGestureListener, View.OnClickListener, Animation.AnimationListener {
	/**
	 * First day of the displayed month. Every change here keeps the day at 1, so adding or
	 * subtracting a month never skips a short month.
	 */
	Calendar currentCal;
	/**
	 * Shared by all instances. Each onCreateView reloads the four animations and points the two
	 * incoming ones at the newest fragment.
	 */
	private static Animation prevInAnim;
	private static Animation nextInAnim;
	private static Animation prevOutAnim;
	private static Animation nextOutAnim;
	private GestureDetector gestureDetector;
	private ViewFlipper flipper;
	private ArrayList<ViewGroup> flipperViews;
	static Activity hostActivity;
	public static Context activityContext;
	Handler handler;
	/**
	 * Date to open on, packed as year*10000 + month*100 + day with a 1-based month; 0 means none.
	 * It comes from the "intDay" argument and is cleared once applied.
	 */
	private int pendingDate = 0;
	private Long lastFlingTime;
	/**
	 * Pages and cachedLayouts share slot indices: the page in slot i draws into layout i. m_orders
	 * decides which slot plays previous, current or next.
	 */
	private MonthPage[] monthViews = new MonthPage[3];

	private ViewGroup[] cachedLayouts = new ViewGroup[3];

	/**
	 * Row m_pri lists the slots for previous, current and next. With m_pri 0 they are 0,1,2. After
	 * switchNext m_pri is 1 and they are 1,2,0, so the old next page becomes current, the old
	 * current becomes previous and the old previous is reused as the new next.
	 */
	private int[][] m_orders = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };
	private int m_pri;
	boolean animating = false;
	boolean locked = false;

	/** int 0:noanimation, 1:prev, 2:next **/
	int direction = 0;

	private void setPrevMonth(MonthPage prev) {
		monthViews[m_orders[m_pri][0]] = prev;
	}

	private void setCurrentMonth(MonthPage cur) {
		monthViews[m_orders[m_pri][1]] = cur;
	}

	private void setNextMonth(MonthPage next) {
		monthViews[m_orders[m_pri][2]] = next;
	}

	private ViewGroup getPrevView() {
		return cachedLayouts[m_orders[m_pri][0]];
	}

	private ViewGroup getCurrentView() {
		return cachedLayouts[m_orders[m_pri][1]];
	}

	private ViewGroup getNextView() {
		return cachedLayouts[m_orders[m_pri][2]];
	}

	final MonthPage getPrevMonth() {
		return monthViews[m_orders[m_pri][0]];
	}

	final MonthPage getNextMonth() {
		return monthViews[m_orders[m_pri][2]];
	}

	/**
	 * Steps m_pri down by one, wrapping 0 to 2. From row 0 the slots become 2,0,1, which makes the
	 * old previous page current.
	 */
	private void switchPrev() {
		if (m_pri == 0) {
			m_pri = 2;
		} else {
			m_pri--;
		}
	}

	private void switchNext() {
		if (m_pri == 2) {
			m_pri = 0;
		} else {
			m_pri++;
		}
	}

	/**
	 * Date the picker opens on. Month changes reset it to day 1 of the new month.
	 */
	private Calendar selectedDate = Calendar.getInstance();

	/**
	 * Opens a date dialog at selectedDate and passes the chosen date to a MonthDateSetListener
	 * built around this fragment.
	 */
	private void showDatePicker() {

		final MonthDateSetListener dateSetListener = new MonthDateSetListener(this);

		final MonthDatePickerDialog dateDialog = new MonthDatePickerDialog(
				this,
				getActivity(),
				dateSetListener,
				selectedDate.get(Calendar.YEAR),
				selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.DAY_OF_MONTH));

		dateDialog.setCanceledOnTouchOutside(false);

		final DatePicker datePicker = dateDialog.getDatePicker();

		dateDialog.updateDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		try {
			// Hides the day field by looking up the platform's internal "day" id. If that lookup
			// yields no view, the exception is swallowed and the dialog opens with its day field
			// shown.
			dateDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
		} catch (Exception e) {
		}

		Calendar minCal = Calendar.getInstance();
		// set() changes only year, month and day, so minCal keeps the current time of day as part
		// of the minimum.
		minCal.set(1970, 0, 1);

		datePicker.setMinDate(minCal.getTimeInMillis());

		dateDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments bundle.
		pendingDate = getArguments().getInt("intDay", 0);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.month_min, container, false);

		AlarmSettings.loadSettings(getActivity());
		activityContext = this.getActivity();
		hostActivity = this.getActivity();
		handler = new Handler();
		gestureDetector = new GestureDetector(activityContext, this);

		flipper = (ViewFlipper) v.findViewById(R.id.calendar_main);
		LayoutInflater vi = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Three identical layouts are inflated once and reused for every month; m_orders swaps
		// their roles.
		cachedLayouts[0] = (LinearLayout) vi.inflate(R.layout.month_2, null);
		cachedLayouts[1] = (LinearLayout) vi.inflate(R.layout.month_2, null);
		cachedLayouts[2] = (LinearLayout) vi.inflate(R.layout.month_2, null);

		// m_pri is still 0 here, so current goes to slot 1, next to slot 2 and previous to slot 0.
		setCurrentMonth(new MonthPage(this, handler, getCurrentView()));
		setNextMonth(new MonthPage(this, handler, getNextView()));
		setPrevMonth(new MonthPage(this, handler, getPrevView()));

		prevInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
		nextInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		nextOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		prevOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);

		// Only the incoming animations report back, so onAnimationEnd fires once per slide, when
		// the new page is in place.
		prevInAnim.setAnimationListener(this);
		nextInAnim.setAnimationListener(this);

		currentCal = Calendar.getInstance();
		currentCal.set(Calendar.DATE, 1);
		// Decodes pendingDate. Integer division by 10000 gives the year, and the remainder divided
		// by 100 gives the 1-based month, which Calendar needs 0-based.
		if (pendingDate != 0) {
			int year = pendingDate / 10000;
			int month = (pendingDate - year * 10000) / 100;

			currentCal.set(year, month - 1, 1);
		}

		flipperViews = new ArrayList<ViewGroup>();
		// On this first call the current page is not loaded yet, so prepareCurrentPage fills it
		// and starts the background load instead of rotating slots.
		prepareCurrentPage();

		((TopViewActivity) getActivity()).setTouchListener(new MonthTouchListener(this));

		return v;
	}

	/**
	 * Puts the page for currentCal in front and appends it to the flipper. On the first call it
	 * fills the current page and starts loading. Afterwards the target page is already filled, so
	 * it only rotates slots by direction (1 goes back, anything else forward) and carries the old
	 * page's selected cell over. For the selection, pendingDate comes first, then the carried
	 * position, then today.
	 */
	void prepareCurrentPage() {
		int selPos = -1;

		if (!getCurrentMonth().isLoaded()) {
			getCurrentMonth().showMonth(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH));
			loadInBackground();
		} else {
			// Read before rotating, because afterwards getCurrentMonth returns the incoming page.
			selPos = getCurrentMonth().getSelectedPosition();
			if (direction == 1) {
				switchPrev();
			} else {
				switchNext();
			}
		}

		// keep at most two pages in the flipper
		if (flipperViews.size() == 2) {

			// The oldest page leaves both lists together so flipperViews matches the flipper's
			// children. The page left behind is the outgoing one that animates away.
			flipperViews.remove(0);

			flipper.removeViewAt(0);
		}
		if (pendingDate != 0) {
			getCurrentMonth().selectByDate(pendingDate);
			pendingDate = 0;
		} else {
			if (selPos != -1)
				getCurrentMonth().selectPosition(selPos);
			else
				getCurrentMonth().selectToday();
		}
		// The new page goes last, after the outgoing one. The callers' showNext relies on that
		// order to slide it in.
		flipperViews.add(getCurrentView());
		flipper.addView(getCurrentView());

		// Listeners are attached on every call because the page in front changes with each
		// rotation.
		getCurrentView().findViewById(R.id.btm_bar_calendar).setOnClickListener(this);
		getCurrentView().findViewById(R.id.btm_bar_next).setOnClickListener(this);
		getCurrentView().findViewById(R.id.btm_bar_todaybutton).setOnClickListener(this);
		getCurrentView().findViewById(R.id.btm_bar_ym).setOnClickListener(this);
		getCurrentView().findViewById(R.id.btm_bar_nende).setOnClickListener(this);
	}

	//現在の月のインスタンスを返す
	MonthPage getCurrentMonth() {
		return monthViews[m_orders[m_pri][1]];
	}

	/**
	 * Jumps to the given day. With sync enabled and the day inside the shown month, only the
	 * selection moves. Otherwise the current page is redrawn for that month and the neighbours are
	 * refilled for the months on either side. The caller's calendar is changed and ends on day 1
	 * of the previous month.
	 */
	void selectDate(Calendar calendar) {
		selectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		if (AlarmSettings.syncEnabled != 0 && currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
			// Packs the date as year*10000 + (0-based month + 1)*100 + day, the form selectByDate
			// takes.
			int dt = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
			getCurrentMonth().selectByDate(dt);
		} else {
			getCurrentMonth().showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
			int dt = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
			getCurrentMonth().selectByDate(dt);

			currentCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

			// Calendar is lenient, so month + 1 past December rolls into January of the next year.
			// Day 1 keeps a long month's day from spilling into the month after.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
			getNextMonth().showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

			// Starting from the next month, minus 2 reaches the month before the target.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 2, 1);
			getPrevMonth().showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		}
	}

	// ジェスチャー処理用
	public boolean handleTouch(MotionEvent event) {

		// Returning true consumes the event, so nothing reacts to a swipe or tap in the middle of
		// a slide or a load.
		if (animating || locked)
			return true;

		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		Log.d("MonthAct", "onDown");
		return true;
	}

	void loadInBackground() {
		MonthWaitRunnable r = new MonthWaitRunnable(this);
		// Set before the thread starts, so touches and clicks are ignored from this point.
		locked = true;
		(new Thread(r)).start();
	}

	/**
	 * The order matters. Flags are set first to block input and the outgoing page is made
	 * read-only. Then currentCal moves, and prepareCurrentPage rotates and appends the incoming
	 * page. Only after that is the animation set and played by showNext.
	 */
	void showPreviousMonth() {
		animating = true;
		locked = true;
		getCurrentMonth().setReadOnly(true);
		direction = 1;
		currentCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH) - 1);
		// Resets the picker's starting date to day 1 of the new month.
		selectedDate.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
		prepareCurrentPage();

		System.gc();
		flipper.setInAnimation(prevInAnim);
		flipper.setOutAnimation(prevOutAnim);
		flipper.showNext();
		// locked stays set here; onAnimationEnd clears only animating.
		loadInBackground();

	}

	/**
	 * Mirror of showPreviousMonth, using direction 2 and the leftward animations.
	 */
	void showNextMonth() {
		// set next animation to flipper
		animating = true;
		locked = true;
		getCurrentMonth().setReadOnly(true);
		direction = 2;
		currentCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH) + 1);
		selectedDate.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
		prepareCurrentPage();
		System.gc();
		flipper.setInAnimation(nextInAnim);
		flipper.setOutAnimation(nextOutAnim);
		flipper.showNext();
		loadInBackground();
	}

	// アニメーション時のイベント
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	// アニメーション終了時のイベント
	public void onAnimationEnd(Animation animation) {
		// Runs once per slide, from the incoming animation. It clears animating but not locked,
		// and re-enables editing on the page now in front.
		flipper.clearAnimation();
		animating = false;
		System.gc();
		getCurrentMonth().setReadOnly(false);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onLongPress(MotionEvent e) {

		Log.d("MonthAct", "onLongPress");
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("MonthAct", "onFling");
		boolean result = false;
		float diffY;
		float diffX;
		diffY = e1.getY() - e2.getY();
		diffX = e1.getX() - e2.getX();

		// Counts only mostly horizontal drags, where |dx| exceeds 1.1 times |dy|. dx is start
		// minus end, so a drag to the right gives a negative dx: dx -150 with dy 50 gives a ratio
		// of 3 and goes to the previous month. Drags shorter than 100 px either way do nothing.
		if (Math.abs(diffX) / Math.abs(diffY) > 1.1f) {
			if (diffX < -100)
			{
				lastFlingTime = new Date().getTime();
				showPreviousMonth();
				// Returns false after a month change and true otherwise.
				return result;
			} else if (diffX > 100)
			{
				// Blocks a forward move only when the shown month is a December in 2029 or later.
				// The next button uses the same check.
				if (currentCal.get(Calendar.YEAR) >= 2029 && currentCal.get(Calendar.MONTH) >= Calendar.DECEMBER)
					return result;

				lastFlingTime = new Date().getTime();
				showNextMonth();
				return result;
			}
		}

		return true;
	}

	public void onShowPress(MotionEvent e) {
		Log.d("MonthAct", "onShowPress");
	}

	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("MonthAct", "onSingleTapUp");
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d("MonthAct", "onScroll");
		return true;
	}

	public void onResume() {
		super.onResume();
		// Date.getDate() is the day of the month, shown in each bottom bar.
		int date = new Date().getDate();

		// Theme entries used: 0 for the page background, 1 for the zeta view, and 3 as a color
		// resource for bottom-bar text. All three layouts are themed, not just the one in front,
		// because any of them can rotate into view.
		int[] theme = ThemeManager.getThemeResources(activityContext);
		for (int i = 0; i < cachedLayouts.length; i++) {
			cachedLayouts[i].findViewById(R.id.calendar_main_back).setBackgroundResource(theme[0]);
			cachedLayouts[i].findViewById(R.id.zeta).setBackgroundResource(theme[1]);
			cachedLayouts[i].findViewById(R.id.zeta).setBackgroundResource(theme[1]);

			((TextView) cachedLayouts[i].findViewById(R.id.btm_bar_calendar)).setTextColor(getResources().getColor(theme[3]));
			((TextView) cachedLayouts[i].findViewById(R.id.btm_bar_next)).setTextColor(getResources().getColor(theme[3]));
			((TextView) cachedLayouts[i].findViewById(R.id.btm_bar_ym)).setTextColor(getResources().getColor(theme[3]));
			((Button) cachedLayouts[i].findViewById(R.id.btm_bar_todaybutton)).setTextColor(getResources().getColor(theme[3]));
			((Button) cachedLayouts[i].findViewById(R.id.btm_bar_nende)).setTextColor(getResources().getColor(theme[3]));
			((TextView) cachedLayouts[i].findViewById(R.id.btm_bar_date)).setTextColor(getResources().getColor(theme[3]));
			((TextView) cachedLayouts[i].findViewById(R.id.btm_bar_date)).setText(String.valueOf(date));
		}

		ImageView img1 = (ImageView) cachedLayouts[0].findViewById(R.id.CalendarImg);
		ImageView img2 = (ImageView) cachedLayouts[1].findViewById(R.id.CalendarImg);
		ImageView img3 = (ImageView) cachedLayouts[2].findViewById(R.id.CalendarImg);
		Bitmap currentBitmap = BackgroundImages.getDefaultBackground(cachedLayouts[0].getContext());
		
		// One drawable serves all three image views. An alpha of 80 out of 255 makes the picture
		// mostly see-through.
		BitmapDrawable draw = new BitmapDrawable(currentBitmap);
		// transparent
		draw.setAlpha(80);
		// Each layout is checked, because the image view lookup may return null.
		if(img1 != null)
		img1.setBackgroundDrawable(draw);
		
		if(img2 != null)
		img2.setBackgroundDrawable(draw);
		
		if(img3 != null)
		img3.setBackgroundDrawable(draw);		
		
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Drops the static references so they do not outlive the screen.
		hostActivity = null;
		// Clears the shared context only while it still points at this fragment's activity, so a
		// newer instance's value survives.
		if (activityContext == getActivity()) activityContext = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final int diaryRequest = 111;
		final int back_req = 201;
		final int back_req2 = 202;

		super.onActivityResult(requestCode, resultCode, data);

		// On success, the two background codes refresh backgrounds only. Other codes reload data
		// on all three pages, except that with sync on only the diary code does. A non-OK diary
		// result reloads only the page in slot 0, which need not be the current page because slots
		// rotate.
		if (resultCode == Activity.RESULT_OK) {
			// update background

			if (requestCode == back_req) {
				monthViews[0].updateBackground();
				monthViews[1].updateBackground();
				monthViews[2].updateBackground();
			} else if (requestCode == back_req2) {
				monthViews[0].updateBackground();
				monthViews[1].updateBackground();
				monthViews[2].updateBackground();
			} else {

				if (AlarmSettings.syncEnabled == 0) {

					monthViews[0].loadInBackground();
					monthViews[1].loadInBackground();
					monthViews[2].loadInBackground();

				} else {
					// With sync on, only the diary result triggers a reload.
					if (requestCode == diaryRequest) {

						monthViews[0].loadInBackground();
						monthViews[1].loadInBackground();
						monthViews[2].loadInBackground();
					}
				}
			}
		} else {
			if (requestCode == diaryRequest) {

				monthViews[0].loadInBackground();
			}
		}
	}

	public void onClick(final View src) {
		// Clicks are dropped during a slide or a load, just like gestures.
		if (animating || locked)
			return;
		switch (src.getId()) {
			case R.id.btm_bar_nende:

				// Clears TopViewActivity's open flag, then sends it an intent carrying monthClose.
				// FLAG_ACTIVITY_SINGLE_TOP lets an existing instance at the top receive the intent
				// instead of a new one being created.
				Intent intent = new Intent(activityContext, TopViewActivity.class);
				intent.putExtra("monthClose", "1");
				TopViewActivity.monthOpened = false;
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;

			case R.id.btm_bar_calendar:
				showPreviousMonth();
				break;
			case R.id.btm_bar_todaybutton:

				// A fresh Calendar is built because selectDate edits its argument.
				Calendar cal = Calendar.getInstance();

				selectDate(cal);
				break;
			case R.id.btm_bar_ym:
				showDatePicker();
				break;
			case R.id.btm_bar_next:
				// Same December-2029 limit as a forward fling.
				if (currentCal.get(Calendar.YEAR) >= 2029 && currentCal.get(Calendar.MONTH) >= Calendar.DECEMBER)
					break;
				showNextMonth();
				break;
		}
	}

	/**
	 * Unregisters each page's observer and drops all pages and layouts. After this getCurrentMonth
	 * returns null, so page methods cannot run until onCreateView rebuilds everything.
	 */
	public void releaseAll() {
		for (int i = 0; i < monthViews.length; i++) {
			if (monthViews[i] != null) {
				monthViews[i].unregisterObserver();
			}
			monthViews[i] = null;
		}
		flipperViews.clear();
		flipper.removeAllViews();

		for (int i = 0; i < cachedLayouts.length; i++) {
			if (cachedLayouts[i] != null) {
				cachedLayouts[i].removeAllViews();
			}
			cachedLayouts[i] = null;
		}
	}

	/**
	 * Reloads every page still held, skipping slots emptied by releaseAll.
	 */
	public void updateAllMonths() {
		for (int i = 0; i < monthViews.length; i++) {
			if (monthViews[i] != null) {
				monthViews[i].loadInBackground();
			}
		}
	}
}
