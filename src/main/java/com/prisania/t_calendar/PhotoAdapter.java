/*
 * Binds each PhotoSelectItem to a two-photo list row, loading each photo's bitmap and disabling
 * the button whose index equals the owner's selectedIndex. A click stores the tapped button's
 * index in the owner's selectedIndex and refreshes the list, so the next binding pass disables the
 * newly chosen button. Each load overwrites the owner's leftBitmap or rightBitmap, so the owner
 * holds only the most recently loaded pair.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

class PhotoAdapter extends ArrayAdapter<PhotoSelectItem> implements
		View.OnClickListener {
	final PhotoSelectAct owner;

	private LayoutInflater mInflater;

	PhotoAdapter(PhotoSelectAct owner, Context context, int textViewResourceId,
			ArrayList rows) {
		super(context, textViewResourceId, rows);
		this.owner = owner;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoSelectItem entry = this.getItem(position);

		// A recycled row view is reused when the list offers one; otherwise a new row is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.photo_selection_row, null);
		}

		ImageButton leftButton = (ImageButton) convertView
				.findViewById(R.id.photo_select_left_button);
		ImageView leftPhoto = (ImageView) convertView
				.findViewById(R.id.photo_select_left);
		// Each bind replaces owner.leftBitmap, so it refers to the last left photo bound, not to
		// one per row.
		owner.leftBitmap = BitmapLoader.loadLargeBitmap(entry.leftPhoto,
				owner.getApplicationContext());
		BitmapLoader.recycleImage(leftPhoto);
		leftPhoto.setImageBitmap(owner.leftBitmap);

		// The tag is the index string; onClick casts it back to String and parses it.
		leftButton.setTag(entry.leftIndex);
		leftButton.setOnClickListener(this);

		// Integer.valueOf is unboxed for ==, so values are compared: leftIndex "2" with
		// selectedIndex 2 disables the button, and the chosen photo cannot be clicked again.
		if (owner.selectedIndex == Integer.valueOf(entry.leftIndex)) {
			leftButton.setEnabled(false);
		} else {
			leftButton.setEnabled(true);
		}

		// A null rightIndex marks the final half-filled row.
		if (entry.rightIndex == null) {
			convertView.findViewById(R.id.photo_select_right_layer)
					.setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.photo_select_right_layer)
					.setVisibility(View.VISIBLE);

			ImageButton rightButton = (ImageButton) convertView
					.findViewById(R.id.photo_select_right_button);
			ImageView rightPhoto = (ImageView) convertView
					.findViewById(R.id.photo_select_right);
			BitmapLoader.recycleImage(rightPhoto);
			owner.rightBitmap = BitmapLoader.loadLargeBitmap(entry.rightPhoto,
					owner.getApplicationContext());
			rightPhoto.setImageBitmap(owner.rightBitmap);

			rightButton.setTag(entry.rightIndex);
			rightButton.setOnClickListener(this);

			if (owner.selectedIndex == Integer.valueOf(entry.rightIndex)) {
				rightButton.setEnabled(false);
			} else {
				rightButton.setEnabled(true);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Here the tags come from leftIndex or rightIndex, which hold decimal index strings.
		String tag = (String) v.getTag();

		owner.selectedIndex = Integer.valueOf(tag);
		// Rebinding the visible rows moves the disabled state onto the new selection.
		owner.adapter.notifyDataSetChanged();
	}
}
