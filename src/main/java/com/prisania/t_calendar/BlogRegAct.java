/*
 * Edits one diary entry and saves it through CalendarDao. onCreate reads op from the launching
 * intent: 2 edits the passed "blog" entry, and any other value builds a new entry for the passed
 * "date". Taps on the four controls all go to onClick. The photo picker answers through
 * onActivityResult, and the mark list sets the mark at once. Locate shows dialog 7 while
 * LocationThread and LocationRunnable run the search through startLocating and requestLocation.
 * Save copies the fields back, inserts or updates the entry, and returns its date to the caller.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;

/**
 * Writes (op 1, with a "date") or changes (op 2, with the "blog" entry) a diary entry: title,
 * memo, a photo, a mark and the place, which "locate" finds through LocationThread and
 * LocationRunnable while progress dialog 7 shows.
 */
public class BlogRegAct extends Activity implements LocationListener, View.OnClickListener {

	LocationManager locationManager;
	/**
	 * Newest GPS fix, written by onLocationChanged on the main looper; null from the start of each
	 * search until a fix arrives.
	 */
	Location lastLocation;
	/**
	 * Reset to 0 by each new search.
	 */
	int retryCount = 0;
	TextView addressView;
	/**
	 * Created with the activity, so on the main thread; its posts run there, and onDestroy clears
	 * them.
	 */
	Handler handler = new Handler();
	private DiaryEntry diary;
	private int op;
	private EditText titleText;
	private EditText memoText;
	private ImageView photoView;
	private ImageView markView;
	private Marks marks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.blog_reg);
		Bundle extras = getIntent().getExtras();
		// A missing "op" counts as 1, a new entry.
		op = extras.getInt("op", 1);
		if (op == 2) {
			diary = (DiaryEntry) extras.getSerializable("blog");
		} else {
			diary = new DiaryEntry();
			diary.setDate((Date) extras.getSerializable("date"));
			// A new entry starts with the mark from the settings, which are loaded at the top of
			// onCreate.
			diary.setMark(AlarmSettings.defaultBlogMark);
		}
		// The header keeps its layout text unless the caller passes a title.
		if (extras.getString("title") != null) {
			((TextView) findViewById(R.id.calender_title)).setText(extras.getString("title"));
		}
		marks = new Marks(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		((TextView) findViewById(R.id.txtNoteDate)).setText(DateFormats.formatDateWithWeekday(diary.getDate()));
		titleText = (EditText) findViewById(R.id.title_edit);
		memoText = (EditText) findViewById(R.id.memo_edit);
		addressView = (TextView) findViewById(R.id.address_text);
		photoView = (ImageView) findViewById(R.id.blog_photo);
		markView = (ImageView) findViewById(R.id.mark_button);
		titleText.setText(diary.getTitle());
		memoText.setText(diary.getMemo());
		addressView.setText(diary.getLocation());
		// A missing photo shows ImageUtil's placeholder.
		ImageUtil.showImage(diary.getImagePath(), photoView);
		markView.setImageResource(marks.getMarkResource(diary.getMark()));

		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.photo_button).setOnClickListener(this);
		findViewById(R.id.locate_button).setOnClickListener(this);
		markView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locate_button:
			showDialog(7);
			// Dialog 7 is built by onCreateDialog.
			new LocationThread(this, 0).start();
			break;
		case R.id.photo_button:
			// The picked image comes back with request code 4, as in PhotoInport.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("return-data", "false");
			startActivityForResult(intent, 4);
			break;
		case R.id.mark_button:
			final String[] names = Marks.getMarkNames();
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes names, so the stored mark is the tapped name; for example, the
					// first row stores "01".
					diary.setMark(names[which]);
					markView.setImageResource(marks.getMarkResource(names[which]));
				}
			}).show();
			break;
		case R.id.save_button:
			diary.setTitle(titleText.getText().toString());
			diary.setMemo(memoText.getText().toString());
			// The address is whatever the view shows, either from the loaded entry or from a
			// finished search.
			diary.setLocation(addressView.getText().toString());
			// op 2 updates the existing entry; any other op inserts a new one.
			if (op == 2) {
				new CalendarDao(this).updateDetails(diary);
			} else {
				new CalendarDao(this).insertDetails(diary);
			}
			Intent result = new Intent();
			result.putExtra("toCalendar", 1);
			// getYear() counts from 1900, so 1900 is added. The month stays zero-based as Date
			// gives it, and toDate is the day of the month.
			result.putExtra("toYear", diary.getDate().getYear() + 1900);
			result.putExtra("toMonth", diary.getDate().getMonth());
			result.putExtra("toDate", diary.getDate().getDate());
			result.putExtra("refresh", 1);
			setResult(RESULT_OK, result);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the picked image's file path as the entry's photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code leaves the photo as it was.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// A content URI is mapped to a file path through MediaStore's DATA column, and an
			// empty cursor gives null. Other schemes keep the URI's own path.
			if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
			}
			diary.setImagePath(path);
			ImageUtil.showImage(path, photoView);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets this progress dialog; onClick only shows id 7.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.blog_locating));
		dialog.setOnCancelListener(new LocationCancelListener(this));
		return dialog;
	}

	/**
	 * Runs on LocationThread: starts a new search.
	 */
	void startLocating() {
		// Clearing the count and the last fix keeps an earlier search from feeding this one.
		retryCount = 0;
		lastLocation = null;
		requestLocation();
	}

	/**
	 * Asks GPS for a fix; LocationRunnable looks at the result two seconds later.
	 */
	void requestLocation() {
		// Zero minimum time and distance ask for every fix. The fixes go to the main looper
		// because this runs on LocationThread, and this activity's onLocationChanged receives
		// them.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		handler.postDelayed(new LocationRunnable(this), 2000);
	}

	/**
	 * The address of a place: the platform's geocoder first, then the geocoding service; "" when
	 * neither knows it.
	 */
	String formatAddress(double latitude, double longitude) {
		String address = null;
		try {
			address = GeoLookup.lookupAddress(this, latitude, longitude);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The service is asked only when the geocoder gave nothing or threw IOException.
		if (address == null) {
			address = GeoLookup.getFormattedAddress(latitude, longitude);
		}
		return address == null ? "" : address;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
	}

	@Override
	protected void onResume() {
		super.onResume();
		int[] themeResources = ThemeManager.getThemeResources(this);
		// Index 0 of the theme resources is the header background, and index 3 is the header text
		// color.
		findViewById(R.id.header).setBackgroundResource(themeResources[0]);
		((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
		((TextView) findViewById(R.id.txtNoteDate)).setTextColor(getResources().getColor(themeResources[3]));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending LocationRunnable and stops GPS updates, so neither reaches a finished
		// activity.
		handler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(this);
	}
}
