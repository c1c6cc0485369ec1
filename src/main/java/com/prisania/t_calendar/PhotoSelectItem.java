/*
 * One row of the photo-select screen: an index and photo string per side, initially null.
 */
package com.prisania.t_calendar;

class PhotoSelectItem {
	final PhotoSelectAct activity;
	String leftIndex;
	String rightIndex;
	String leftPhoto;
	String rightPhoto;

	PhotoSelectItem(PhotoSelectAct activity) {
		this.activity = activity;
		leftIndex = null;
		rightIndex = null;
		leftPhoto = null;
		rightPhoto = null;
	}
}
