/*
 * Lets the user pick one photo from a two-column list and returns it to the caller. onCreate
 * gathers photo names from the application context, or the label array when there are none,
 * selects the entry equal to the "photo" extra, pairs entries into rows and hands them to
 * PhotoAdapter. The adapter writes selectedIndex and the last loaded bitmaps back into this
 * activity. Both the button and the back key return the op mode and the selected name as a
 * RESULT_OK result.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prisania.t_calendar.billing.AppContext;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoSelectAct extends Activity implements View.OnClickListener {

	/**
	 * Package-visible so PhotoAdapter's click handler can refresh the list through it.
	 */
	PhotoAdapter adapter;
	private ArrayList<PhotoSelectItem> rows;
	private ListView listView;
	private String currentPhoto;
	private String[] labels;
	private ArrayList<String> photoPaths;
	private AdSelector adSelector;

	/**
	 * Index into photoPaths of the chosen entry; PhotoAdapter sets it on click and disables that
	 * entry's button.
	 */
	int selectedIndex = 0;

	/**
	 * Sent back to the caller in the result, and picks which label array fills the list when no
	 * photos exist.
	 */
	private int op = OP_PHOTOIMPORT;
	static final int OP_PHOTOIMPORT = 0;
	static final int OP_PHOTOINBOX = 1;

	/**
	 * Last bitmaps PhotoAdapter loaded, recycled in onDestroy.
	 */
	Bitmap leftBitmap;
	Bitmap rightBitmap;

	/**
	 * With selectedIndex 2, the result carries op and the third name in photoPaths under "fname".
	 */
	private void finishWithSelection() {
		Intent intent = new Intent();
		intent.putExtra("op", op);
		intent.putExtra("fname", photoPaths.get(selectedIndex));

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {

		// Back returns RESULT_OK with the current selection rather than canceling.
		finishWithSelection();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_select_button:
			finishWithSelection();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_selection_view);

		AlarmSettings.loadSettings(this);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// A missing "op" extra falls back to photo import.
			op = extras.getInt("op", OP_PHOTOIMPORT);
		}

		if (op == OP_PHOTOINBOX) {
			currentPhoto = getIntent().getStringExtra("photo");
			labels = getResources().getStringArray(R.array.photoinbox_labels);
		} else {
			currentPhoto = getIntent().getStringExtra("photo");
			labels = getResources().getStringArray(R.array.photoselect_labels);
		}

		photoPaths = new ArrayList<String>();
		ArrayList<String> photos = ((AppContext) getApplicationContext())
				.getPhotoNames();

		// With no stored photos, the label strings themselves become the entries.
		if (photos.size() == 0) {
			photoPaths = new ArrayList<String>(Arrays.asList(labels));
		} else {
			for (int i = 0; i < photos.size(); i++)
				photoPaths.add(photos.get(i));
		}
		selectedIndex = 0;

		listView = (ListView) this.findViewById(R.id.photo_select_list);

		// If several names equal currentPhoto, the last match wins; with no match or a null extra,
		// index 0 stays selected.
		for (int i = 0; i < photoPaths.size(); i++) {
			if (photoPaths.get(i).equals(currentPhoto))
				selectedIndex = i;
		}

		rows = new ArrayList<PhotoSelectItem>();
		PhotoSelectItem row = null;

		// Two photos per row: odd counts start a new row, even counts fill its right side
		int c = 0;
		for (int i = 0; i < photoPaths.size(); i++) {
			c++;
			if ((c & 1) == 1) {
				row = new PhotoSelectItem(this);
				// leftIndex and rightIndex hold list indices as strings, which the adapter parses to compare
				// with selectedIndex. With 5 photos the rows are (0,1), (2,3) and (4,-).
				row.leftIndex = String.valueOf(i);
				row.leftPhoto = photoPaths.get(i);
			} else {

				row.rightIndex = String.valueOf(i);
				row.rightPhoto = photoPaths.get(i);

				rows.add(row);
			}
		}

		// An odd count leaves a row with no right photo; its rightIndex stays null, so the adapter hides
		// the right side.
		if ((c & 1) == 1) {
			rows.add(row);
		}
		// Resource id 0 is passed because getView inflates photo_selection_row itself.
		adapter = new PhotoAdapter(this, this, 0, rows);
		listView.setAdapter(adapter);

		this.findViewById(R.id.photo_select_button).setOnClickListener(this);

		adSelector = new AdSelector(this);
		adSelector.layoutAds(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the last bitmaps the adapter loaded.
		if (leftBitmap != null)
			leftBitmap.recycle();
		if (rightBitmap != null)
			rightBitmap.recycle();
		if (adSelector != null)
			adSelector.loadAds();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// themes[0] sets the background resource and themes[3] the text color of the title and the
		// button.
		int[] themes = ThemeManager.getThemeResources(this);

		this.findViewById(R.id.photo_select_layout).setBackgroundResource(
				themes[0]);

		((TextView) this.findViewById(R.id.photo_select_title))
				.setTextColor(getResources().getColor(themes[3]));

		((Button) this.findViewById(R.id.photo_select_button))
				.setTextColor(getResources().getColor(themes[3]));
	}

}
