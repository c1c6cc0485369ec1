/*
 * In onCreate, eventDraft is built from the passed occurrence (loadEvent) or from a new date, and
 * the widgets are filled from it. The date and time buttons open MyAlertDialogFragment through
 * showFragment, and its listener classes receive the picks. On save the widgets are copied into
 * eventDraft and the button is disabled. An ActivityTaskThread is then started with mode 0 for a
 * new event or 1 for an edit; for a repeating event the scope dialog picks 1 or 2 instead. The
 * saving methods here (saveNewEvent, saveEvent, EventActionHandler.handle) all end in finishSaved,
 * which sets the result on the UI thread.
 */
package com.prisania.t_calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adds (op 1, with a "date") or edits (op 2, with the "event" item) an event. The form edits
 * eventDraft; saving runs on an ActivityTaskThread, writes the calendar provider's event and the
 * local record, and returns the event's day to the month view.
 */
public class ScRegAct extends FragmentActivity implements View.OnClickListener {

	/**
	 * These values are passed as the fragment's "id" argument. DIALOG_NO_CALENDAR is served by the
	 * default branch.
	 */
	static final int DIALOG_START_DATE = 1;
	static final int DIALOG_START_TIME = 2;
	static final int DIALOG_END_DATE = 3;
	static final int DIALOG_END_TIME = 4;
	static final int DIALOG_SCOPE = 5;
	static final int DIALOG_NO_CALENDAR = 6;

	/**
	 * In op 2 this is the occurrence's own span object when it has one, so the form edits that
	 * object directly.
	 */
	Event eventDraft;
	Button startDateButton;
	Button startTimeButton;
	Button endDateButton;
	Button endTimeButton;
	View reminderContainer;
	boolean firstSelectionPending = true;
	/**
	 * Parallel to the calendar spinner's names: position i offers the calendar whose id is
	 * calendarIds.get(i).
	 */
	ArrayList<String> calendarIds = new ArrayList<String>();
	final EventActionHandler eventActionHandler = new EventActionHandler();

	private int op;
	/** The edited occurrence and its calendar event (op 2). */
	private EventItem item;
	private EventDetails details;
	/** The edited event's own RRULE, which repeat type 6 keeps. */
	private String rule;
	/**
	 * Passed to buildOptions. It becomes false only when the loaded event's repeat type is 6.
	 */
	private boolean excludeCustom = true;
	private AutoCompleteTextView titleText;
	private AutoCompleteTextView locationText;
	private EditText memoText;
	private Spinner repeatSpinner;
	private Spinner reminderSpinner;
	private Spinner soundSpinner;
	private ImageButton markButton;
	private DayLabels dayLabels;
	/**
	 * The backing list of repeatAdapter. It is cleared and refilled in place, so the adapter sees
	 * each rebuild.
	 */
	private ArrayList<String> recurrences = new ArrayList<String>();
	private ArrayAdapter<String> repeatAdapter;
	private NotificationSoundLoader soundLoader;
	private SoundPlayer soundPlayer = new SoundPlayer();
	private Marks marks;

	/**
	 * Date, time and notice dialogs of the form; the "id" argument picks one.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {
		ScRegAct activity;
		private DialogInterface.OnCancelListener cancelListener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			activity = (ScRegAct) getActivity();
			// Start and end are read when the dialog is created, so each picker opens on the
			// draft's current values.
			Date start = activity.eventDraft.getStartDate();
			Date end = activity.eventDraft.getEndDate();
			switch (getArguments().getInt("id")) {
			case DIALOG_START_DATE:
				// The start and end pickers use different listener classes, which receive the
				// chosen values.
				return new DatePickerDialog(activity, new DateSetListener(this),
						start.getYear() + 1900, start.getMonth(), start.getDate());
			case DIALOG_START_TIME:
				return new TimePickerDialog(activity, new RegTimeSetListener(this),
						start.getHours(), start.getMinutes(), true);
			case DIALOG_END_DATE:
				return new DatePickerDialog(activity, new RegDateSetListener(this),
						end.getYear() + 1900, end.getMonth(), end.getDate());
			case DIALOG_END_TIME:
				return new TimePickerDialog(activity, new TimeSetListener(this),
						end.getHours(), end.getMinutes(), true);
			case DIALOG_SCOPE:
				// Cancelling leaves the form as it was, its save button on again.
				cancelListener = new CancelEnableListener(this);
				return new AlertDialog.Builder(activity).setTitle(R.string.reg_scope_title)
						.setItems(R.array.reg_scope, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 0 saves the whole series, 1 splits it at this occurrence.
								new ActivityTaskThread(activity, which == 0 ? 1 : 2).start();
							}
						}).create();
			default:
				// Nothing can be saved without a calendar, so the form closes.
				cancelListener = new CancelFinishListener(this);
				return new AlertDialog.Builder(activity).setMessage(R.string.reg_no_calendar)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// cancel() runs onCancel, so the finish listener also fires when
								// OK is pressed.
								dialog.cancel();
							}
						}).create();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Only the scope and no-calendar dialogs set a listener; the pickers leave it null.
			if (cancelListener != null) {
				cancelListener.onCancel(dialog);
			}
		}
	}

	/**
	 * Saves "this and the following events" of a repeating event: the series ends before this
	 * occurrence, and the form is saved as a new event whose original_id names the first.
	 */
	class EventActionHandler {
		void handle() {
			// The id of the existing series' local record. It is kept for original_id after the
			// draft's id is cleared.
			int firstId = eventDraft.getId();
			ContentValues values = new ContentValues();
			// Any UNTIL or COUNT part is removed, and the series is made to end one second before
			// this occurrence, stamped in UTC. For example, "FREQ=WEEKLY;COUNT=10" becomes
			// "FREQ=WEEKLY;UNTIL=" followed by the stamp.
			values.put("rrule", rule.replaceAll(";?(UNTIL|COUNT)=[^;]*", "") + ";UNTIL=" + utcStamp(item.start - 1000));
			// eventUri names the provider row of the series being cut, from item.eventId.
			getContentResolver().update(eventUri(), values, null, null);
			Event first = new Event();
			first.setId(firstId);
			// The local record's until is this occurrence's start in milliseconds, as a string.
			first.setUntil(String.valueOf(item.start));
			new CalendarDao(ScRegAct.this).updateUntil(first);

			// Clearing the id and the until makes saveNewEvent store the form as a fresh record
			// with no end, linked back to the first through original_id.
			eventDraft.setId(0);
			eventDraft.setUntil(null);
			eventDraft.setOriginalId(String.valueOf(firstId));
			saveNewEvent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.sc_reg);
		Bundle extras = getIntent().getExtras();
		// A missing "op" is treated as a new event.
		op = extras.getInt("op", 1);
		if (extras.getString("title") != null) {
			((TextView) findViewById(R.id.calender_title)).setText(extras.getString("title"));
		}
		dayLabels = new DayLabels(this);
		marks = new Marks(this);
		if (op == 2) {
			loadEvent((EventItem) extras.getSerializable("event"));
		} else {
			eventDraft = new Event((Date) extras.getSerializable("date"));
			// A new event starts with the reminder sound chosen in settings.
			eventDraft.setNotifiSoundUrl(AlarmSettings.tvSoundUrl);
		}

		titleText = (AutoCompleteTextView) findViewById(R.id.title_edit);
		locationText = (AutoCompleteTextView) findViewById(R.id.location_edit);
		memoText = (EditText) findViewById(R.id.memo_edit);
		CalendarDao dao = new CalendarDao(this);
		// Titles and locations come from the local records, offered as completions.
		titleText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dao.getTitles()));
		locationText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dao.getLocations()));
		titleText.setText(eventDraft.getTitle());
		locationText.setText(eventDraft.getLocation());
		memoText.setText(eventDraft.getMemo());

		startDateButton = (Button) findViewById(R.id.start_date_button);
		startTimeButton = (Button) findViewById(R.id.start_time_button);
		endDateButton = (Button) findViewById(R.id.end_date_button);
		endTimeButton = (Button) findViewById(R.id.end_time_button);
		startDateButton.setText(DateFormats.formatDateWithWeekday(eventDraft.getStartDate()));
		startTimeButton.setText(DateFormats.formatHourMinuteOf(eventDraft.getStartDate()));
		endDateButton.setText(DateFormats.formatDateWithWeekday(eventDraft.getEndDate()));
		endTimeButton.setText(DateFormats.formatHourMinuteOf(eventDraft.getEndDate()));
		startDateButton.setOnClickListener(this);
		startTimeButton.setOnClickListener(this);
		endDateButton.setOnClickListener(this);
		endTimeButton.setOnClickListener(this);

		repeatSpinner = (Spinner) findViewById(R.id.repeat_spinner);
		dayLabels.buildOptions(eventDraft, excludeCustom, recurrences);
		repeatAdapter = spinnerAdapter(recurrences);
		repeatSpinner.setAdapter(repeatAdapter);
		// findOptionIndex maps the draft's repeat type to a position in the option list just
		// built.
		repeatSpinner.setSelection(dayLabels.findOptionIndex(eventDraft.getRepeat()));

		CheckBox allDayCheck = (CheckBox) findViewById(R.id.allday_check);
		allDayCheck.setOnCheckedChangeListener(new RegToggleListener(this));
		// The listener is attached first, so checking the box for an all-day draft runs it.
		allDayCheck.setChecked(eventDraft.isAllDay());

		reminderContainer = findViewById(R.id.reminder_container);
		reminderSpinner = (Spinner) findViewById(R.id.reminder_spinner);
		reminderSpinner.setAdapter(spinnerAdapter(Arrays.asList(getResources().getStringArray(R.array.reminder_labels))));
		// The listener is attached before the selection is set, so it runs for the draft's
		// reminder setting too.
		reminderSpinner.setOnItemSelectedListener(new RegVisibilityListener(this));
		reminderSpinner.setSelection(eventDraft.getNotifi());
		soundLoader = new NotificationSoundLoader(this);
		soundLoader.loadNotificationSounds();
		soundSpinner = (Spinner) findViewById(R.id.sound_spinner);
		soundSpinner.setAdapter(spinnerAdapter(soundLoader.getTitles()));
		// A sound URL not among the loaded sounds gives -1 from indexOf, which falls back to the
		// first entry.
		soundSpinner.setSelection(Math.max(0, soundLoader.getPaths().indexOf(eventDraft.getNotifiSoundUrl())));
		findViewById(R.id.sound_play_button).setOnClickListener(this);

		// Only calendars that take new events (contributor level 500 and up) are offered.
		ArrayList<String> names = new ArrayList<String>();
		CalendarReader reader = AlarmSettings.getSyncManager(this);
		reader.refresh();
		for (CalendarAccount account : reader.getAccounts()) {
			// A null access level skips the calendar.
			if (account.accessLevel != null && Integer.parseInt(account.accessLevel) >= 500) {
				calendarIds.add(account.id);
				// The display name is used when set, otherwise the calendar name.
				names.add(account.displayName != null ? account.displayName : account.calendarName);
			}
		}
		Spinner calendarSpinner = (Spinner) findViewById(R.id.calendar_spinner);
		calendarSpinner.setAdapter(spinnerAdapter(names));
		// When the draft's calendar is not among the offered ones, the first offered is used. With
		// none offered, the id is kept and the no-calendar dialog closes the form.
		if (!calendarIds.contains(eventDraft.getGCalendarId()) && calendarIds.size() > 0) {
			eventDraft.setGCalendarId(calendarIds.get(0));
		}
		calendarSpinner.setSelection(Math.max(0, calendarIds.indexOf(eventDraft.getGCalendarId())));
		calendarSpinner.setOnItemSelectedListener(new RegSpinnerListener(this));

		markButton = (ImageButton) findViewById(R.id.mark_button);
		markButton.setImageResource(marks.getMarkResource(eventDraft.getMark()));
		markButton.setOnClickListener(this);
		findViewById(R.id.save_scedule).setOnClickListener(this);

		// Shown last so the form is fully built behind the dialog.
		if (calendarIds.isEmpty()) {
			showFragment(DIALOG_NO_CALENDAR);
		}
	}

	/**
	 * Fills the draft from the occurrence: its local record when there is one, the calendar's
	 * fields, the occurrence's times and the repeat choice that the event's rule matches.
	 */
	private void loadEvent(EventItem item) {
		this.item = item;
		details = new CalendarEventManager(this).getEventById(String.valueOf(item.eventId));
		// A provider event with no local record starts from an empty Event.
		eventDraft = item.span != null ? item.span : new Event();
		eventDraft.setTitle(item.title);
		eventDraft.setLocation(item.location);
		eventDraft.setMemo(item.description);
		eventDraft.setAllDay(item.allDay == 1);
		eventDraft.setGEventId(String.valueOf(item.eventId));
		if (item.allDay == 1) {
			// All-day occurrences run from UTC midnight to the next; the form shows their days.
			eventDraft.setStartDate(new Date(DateFormats.convertTimeZone(item.start, null, null)));
			// The exclusive end is moved back one day (86400000 ms) so the end button shows the
			// last day.
			eventDraft.setEndDate(new Date(DateFormats.convertTimeZone(item.end - 86400000, null, null)));
		} else {
			eventDraft.setStartDate(new Date(item.start));
			eventDraft.setEndDate(new Date(item.end));
		}
		if (details != null) {
			details.parseRule();
			eventDraft.setGCalendarId(details.calendarId);
			// rule is set only when the provider event was found. When it is non-null, a save asks
			// for scope and saveEvent shifts the series.
			rule = details.rrule;
			eventDraft.setRepeat(dayLabels.classifyRecurrence(details));
			excludeCustom = eventDraft.getRepeat() != 6;
		}
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> labels) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void showFragment(int id) {
		MyAlertDialogFragment fragment = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		// The tag carries the id, so each kind of dialog has its own tag.
		fragment.show(getSupportFragmentManager(), "dialog" + id);
	}

	/**
	 * The repeat choices depend on the start day, the length and all day, so they are built again
	 * after each change, keeping the chosen type when it is still offered.
	 */
	void reloadRepeatOptions() {
		// The type is read before clearing, since the position refers to the old list.
		int type = dayLabels.getOptionType(repeatSpinner.getSelectedItemPosition());
		recurrences.clear();
		dayLabels.buildOptions(eventDraft, excludeCustom, recurrences);
		repeatAdapter.notifyDataSetChanged();
		// When the old type is still offered it stays selected; otherwise findOptionIndex decides
		// the position.
		repeatSpinner.setSelection(dayLabels.findOptionIndex(type));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_date_button:
			showFragment(DIALOG_START_DATE);
			break;
		case R.id.start_time_button:
			showFragment(DIALOG_START_TIME);
			break;
		case R.id.end_date_button:
			showFragment(DIALOG_END_DATE);
			break;
		case R.id.end_time_button:
			showFragment(DIALOG_END_TIME);
			break;
		case R.id.sound_play_button:
			soundPlayer.play(soundLoader.getPaths().get(soundSpinner.getSelectedItemPosition()));
			break;
		case R.id.mark_button:
			final String[] names = Marks.getMarkNames();
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					eventDraft.setMark(names[which]);
					markButton.setImageResource(marks.getMarkResource(names[which]));
				}
			}).show();
			break;
		case R.id.save_scedule:
			// The button is disabled against a second save. CancelEnableListener turns it on again
			// if the scope dialog is cancelled, and otherwise the activity finishes.
			v.setEnabled(false);
			eventDraft.setTitle(titleText.getText().toString());
			eventDraft.setLocation(locationText.getText().toString());
			eventDraft.setMemo(memoText.getText().toString());
			// The spinner position is turned back into a repeat type, since the offered options
			// change with the draft.
			eventDraft.setRepeat(dayLabels.getOptionType(repeatSpinner.getSelectedItemPosition()));
			eventDraft.setNotifi(reminderSpinner.getSelectedItemPosition());
			eventDraft.setNotifiSoundTitle(soundLoader.getTitles().get(soundSpinner.getSelectedItemPosition()));
			eventDraft.setNotifiSoundUrl(soundLoader.getPaths().get(soundSpinner.getSelectedItemPosition()));
			if (op == 1) {
				new ActivityTaskThread(this, 0).start();
			} else if (rule != null) {
				showFragment(DIALOG_SCOPE);
			} else {
				// An edit of a non-repeating event needs no scope choice.
				new ActivityTaskThread(this, 1).start();
			}
			break;
		default:
			break;
		}
	}

	void saveNewEvent() {
		// The insert returns the new row's URI, and its last segment is the new event id. That id
		// is stored in the draft before the local record is inserted.
		Uri uri = getContentResolver().insert(Uri.parse(CalendarUris.eventsUri()), calendarValues());
		eventDraft.setGEventId(uri.getLastPathSegment());
		new CalendarDao(this).insertEvent(eventDraft);
		finishSaved();
	}

	void saveEvent() {
		// The month opens on the edited occurrence's day, not on the series' first.
		Date shown = (Date) eventDraft.getStartDate().clone();
		if (rule != null) {
			// The form shows one occurrence; the series moves from its first by as much.
			long shift = Long.valueOf(details.dtstart) - item.start;
			if (eventDraft.isAllDay()) {
				// All-day dates move by whole days, shift / 86400000, through setDate.
				eventDraft.getStartDate().setDate(eventDraft.getStartDate().getDate() + (int) (shift / 86400000));
				eventDraft.getEndDate().setDate(eventDraft.getEndDate().getDate() + (int) (shift / 86400000));
			} else {
				eventDraft.getStartDate().setTime(eventDraft.getStartDate().getTime() + shift);
				eventDraft.getEndDate().setTime(eventDraft.getEndDate().getTime() + shift);
			}
		}
		getContentResolver().update(eventUri(), calendarValues(), null, null);
		new CalendarDao(this).updateEvent(eventDraft);
		// The displayed occurrence's start is restored so finishSaved returns that day, not the
		// series' first.
		eventDraft.setStartDate(shown);
		finishSaved();
	}

	private Uri eventUri() {
		return Uri.parse(CalendarUris.eventsUri() + "/" + item.eventId);
	}

	/**
	 * The calendar provider's columns for the draft. All-day events run from UTC midnight of the
	 * first day to UTC midnight after the last; repeating events carry RRULE and DURATION.
	 */
	private ContentValues calendarValues() {
		long start = eventDraft.getStartDate().getTime();
		long end = eventDraft.getEndDate().getTime();
		if (eventDraft.isAllDay()) {
			// For an all-day event from the 5th to the 6th, start is the 5th at 00:00 UTC and end
			// the 7th at 00:00 UTC.
			start = utcMidnight(eventDraft.getStartDate());
			end = utcMidnight(eventDraft.getEndDate()) + 86400000;
		}
		ContentValues values = new ContentValues();
		values.put("calendar_id", eventDraft.getGCalendarId());
		values.put("title", eventDraft.getTitle());
		values.put("eventLocation", eventDraft.getLocation());
		values.put("description", eventDraft.getMemo());
		values.put("allDay", eventDraft.getAllDay());
		// All-day events are stored in UTC so their midnights do not move with the device's zone.
		values.put("eventTimezone", eventDraft.isAllDay() ? "UTC" : TimeZone.getDefault().getID());
		values.put("dtstart", start);
		String rrule = AlarmSettings.buildRRule(eventDraft, rule);
		values.put("rrule", rrule);
		// A non-repeating event gets dtend and a repeating one gets duration. Each clears the
		// other column, so an update that turns one kind into the other leaves no stale value.
		if (rrule == null) {
			values.put("dtend", end);
			values.putNull("duration");
		} else {
			values.putNull("dtend");
			values.put("duration", AlarmSettings.formatDuration(eventDraft));
		}
		return values;
	}

	private static long utcMidnight(Date d) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() resets every field, so only the date set below counts, at midnight UTC, taken
		// from d's local year, month and day.
		utc.clear();
		utc.set(d.getYear() + 1900, d.getMonth(), d.getDate());
		return utc.getTimeInMillis();
	}

	private static String utcStamp(long time) {
		// The UTC stamp form used for UNTIL in the rule built by EventActionHandler.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}

	/**
	 * Starts the reminders' service when the event has one, and returns the event's day so the
	 * month view opens there and reloads.
	 */
	private void finishSaved() {
		// The reminders' service is started only when a reminder was chosen; entry 0 means none.
		if (eventDraft.getNotifi() != 0) {
			startService(new Intent(this, AlarmService.class));
		}
		final Intent result = new Intent();
		result.putExtra("toCalendar", 1);
		result.putExtra("toYear", eventDraft.getStartDate().getYear() + 1900);
		result.putExtra("toMonth", eventDraft.getStartDate().getMonth());
		result.putExtra("toDate", eventDraft.getStartDate().getDate());
		result.putExtra("refresh", 1);
		// Posted to the UI thread because the saving methods can run on ActivityTaskThread.
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(RESULT_OK, result);
				finish();
			}
		});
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
		// The player is released here, since the sound preview may still be playing.
		soundPlayer.release();
	}
}
