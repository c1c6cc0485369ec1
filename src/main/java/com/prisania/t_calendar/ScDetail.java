/*
 * Reads the occurrence and its day from the intent extras and fills the fields. The calendar
 * provider's event supplies the repeat text, and the local record supplies the reminder and the
 * mark, falling back to entry 0 and the default mark when there is none. Edit opens ScRegAct with
 * op 2, delete removes the event and returns its day, and share shows a dialog fragment built from
 * shareText. Any OK result from the edit form or from deleting passes a result to the caller and
 * finishes this activity.
 */
package com.prisania.t_calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows one event of the month view ("event", an EventItem; "date", the selected day) and lets
 * the user edit, delete or share it.
 */
public class ScDetail extends FragmentActivity implements View.OnClickListener {

	Context context;
	private EventItem item;
	private Date date;

	/**
	 * The share dialog: it shows the event's text and sends it to another app.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {
		/**
		 * Set from the hosting activity each time the dialog is created.
		 */
		ScDetail detail;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			detail = (ScDetail) getActivity();
			// The text is built once and used both as the dialog's message and as the shared text,
			// so the two always match.
			final String text = detail.shareText();
			return new AlertDialog.Builder(detail).setTitle(R.string.detail_share).setMessage(text)
					.setPositiveButton(R.string.detail_share, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent send = new Intent(Intent.ACTION_SEND);
							send.setType("text/plain");
							send.putExtra(Intent.EXTRA_TEXT, text);
							detail.startActivity(Intent.createChooser(send, detail.getText(R.string.detail_share)));
							// Cancelling runs onCancel below, so the share button is turned back
							// on after either button, not only on a back press.
							dialog.cancel();
						}
					}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			new DetailCancelListener(this).onCancel(dialog);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are loaded before AlarmSettings.defaultMark is used for an event with no local
		// record.
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.sc_detail);
		context = this;
		Bundle extras = getIntent().getExtras();
		item = (EventItem) extras.getSerializable("event");
		date = (Date) extras.getSerializable("date");
		// Null when the provider has no event with this id; the repeat field then keeps its layout
		// default.
		EventDetails details = new CalendarEventManager(this).getEventById(String.valueOf(item.eventId));
		Event record = item.span;

		((TextView) findViewById(R.id.calender_title)).setText(titleText());
		((TextView) findViewById(R.id.detail_date)).setText(spanText());
		((TextView) findViewById(R.id.detail_location)).setText(item.location);
		((TextView) findViewById(R.id.detail_memo)).setText(item.description);
		if (details != null) {
			// The rule is parsed before describeRecurrence reads it.
			details.parseRule();
			((TextView) findViewById(R.id.detail_repeat)).setText(new DayLabels(this).describeRecurrence(details));
		}
		((TextView) findViewById(R.id.detail_reminder)).setText(
				getResources().getStringArray(R.array.reminder_labels)[record != null ? record.getNotifi() : 0]);
		((ImageView) findViewById(R.id.detail_mark)).setImageResource(
				new Marks(this).getMarkResource(record != null ? record.getMark() : AlarmSettings.defaultMark));

		findViewById(R.id.update_button).setOnClickListener(this);
		findViewById(R.id.delete_button).setOnClickListener(this);
		findViewById(R.id.shareButton).setOnClickListener(this);
	}

	private String titleText() {
		return item.title == null || item.title.length() == 0 ? getText(R.string.title_no_title).toString() : item.title;
	}

	/**
	 * The day and times of the event; all-day events show their days (the end being the last day
	 * itself) and the all-day label.
	 */
	private String spanText() {
		if (item.allDay == 1) {
			String first = DateFormats.formatDateWithWeekday(new Date(DateFormats.convertTimeZone(item.start, null, null)));
			// All-day ends are exclusive, so one day (86400000 ms) is taken off to get the last
			// day. For a one-day event, start and last-day fall on the same date, so only one date
			// and the all-day label are shown.
			String last = DateFormats.formatDateWithWeekday(new Date(DateFormats.convertTimeZone(item.end - 86400000, null, null)));
			return first + (last.equals(first) ? "" : "\uFF5E" + last) + " " + getText(R.string.title_long_span);
		}
		Date start = new Date(item.start);
		Date end = new Date(item.end);
		String first = DateFormats.formatDateWithWeekday(start);
		String last = DateFormats.formatDateWithWeekday(end);
		// The end date is repeated only when it differs from the start. A 10:00–11:00 event shows
		// one date, "10:00", the separator, then "11:00".
		return first + " " + DateFormats.formatTime(start) + "\uFF5E"
				+ (last.equals(first) ? "" : last + " ") + DateFormats.formatTime(end);
	}

	String shareText() {
		// The title and time lines always appear, while location and memo lines are added only
		// when non-empty.
		String text = titleText() + "\n" + spanText();
		if (item.location != null && item.location.length() != 0) {
			text += "\n" + item.location;
		}
		if (item.description != null && item.description.length() != 0) {
			text += "\n" + item.description;
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_button:
			Intent intent = new Intent(this, ScRegAct.class);
			intent.putExtra("op", 2);
			intent.putExtra("event", item);
			intent.putExtra("date", date);
			// Request 101 is for the edit form. onActivityResult reacts to any OK result
			// regardless of request code.
			startActivityForResult(intent, 101);
			break;
		case R.id.delete_button:
			new AlertDialog.Builder(this).setTitle(R.string.confirm_delete_title)
					.setMessage(R.string.detail_delete_message)
					.setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteEvent();
						}
					}).setNegativeButton(R.string.cancel_button, null).show();
			break;
		case R.id.shareButton:
			// DetailCancelListener turns the button on again when the dialog is cancelled.
			v.setEnabled(false);
			new MyAlertDialogFragment().show(getSupportFragmentManager(), "share");
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the event from the calendar and the local record, cancels its reminder and returns
	 * the day so the month view reloads there.
	 */
	private void deleteEvent() {
		getContentResolver().delete(Uri.parse(CalendarUris.eventsUri() + "/" + item.eventId), null, null);
		// The local record and its alarm exist only when the occurrence has a span, so a
		// provider-only event skips both.
		if (item.span != null) {
			new CalendarDao(this).deleteEvent(item.span);
			new AlarmScheduler(this).cancelAlarm(item.span.getId());
		}
		Intent result = new Intent();
		result.putExtra("toCalendar", 1);
		// The year gets 1900 added, while the month is passed 0-based as Date gives it.
		result.putExtra("toYear", date.getYear() + 1900);
		result.putExtra("toMonth", date.getMonth());
		result.putExtra("toDate", date.getDate());
		result.putExtra("refresh", 1);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * A saved edit closes the detail too, handing the form's result to the month view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the detail open on the unchanged event.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Index 0 of the theme resources is the header background and index 3 the title color, as
		// on the other screens.
		int[] themeResources = ThemeManager.getThemeResources(this);
		findViewById(R.id.header).setBackgroundResource(themeResources[0]);
		((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
	}
}
