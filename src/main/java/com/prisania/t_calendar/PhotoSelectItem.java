package com.prisania.t_calendar;

/**
 * Row model for the photo select list. All fields start null.
 */
class PhotoSelectItem {
	final PhotoSelectAct activity;
	String title;
	String path;
	String id;
	String thumbnailPath;

	PhotoSelectItem(PhotoSelectAct activity) {
		this.activity = activity;
		title = null;
		path = null;
		id = null;
		thumbnailPath = null;
	}
}
