/*
 * One row of the photo-delete screen: an index string and a bitmap drawable for each side, all
 * starting null.
 */
package com.prisania.t_calendar;

import android.graphics.drawable.BitmapDrawable;

class PhotoDeleteItem {
	final PhotoDeleteAct activity;
	String leftIndex;
	String rightIndex;
	BitmapDrawable leftImage;
	BitmapDrawable rightImage;

	PhotoDeleteItem(PhotoDeleteAct activity) {
		this.activity = activity;
		leftIndex = null;
		rightIndex = null;
		leftImage = null;
		rightImage = null;
	}
}
