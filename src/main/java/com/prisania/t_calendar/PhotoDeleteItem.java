package com.prisania.t_calendar;

import android.graphics.drawable.BitmapDrawable;

/**
 * Row model for the photo delete list. All fields start null.
 */
class PhotoDeleteItem {
	final PhotoDeleteAct activity;
	String title;
	String path;
	BitmapDrawable thumbnail;
	BitmapDrawable image;

	PhotoDeleteItem(PhotoDeleteAct activity) {
		this.activity = activity;
		title = null;
		path = null;
		thumbnail = null;
		image = null;
	}
}
