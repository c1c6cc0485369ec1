package com.prisania.t_calendar;

import java.io.Serializable;

/**
 * Serializable holder for one entry's details. Text fields start empty; date, soundUrl and
 * startMillis start null.
 */
public class DiaryEntry implements Serializable {

	
	/**
	 * Boxed and null until set, so unboxing it earlier throws.
	 */
	private Long startMillis;
	
	//詳細
	private java.util.Date date = null;
	private String title = "";
	private String location = "";
	private String memo = "";
	private String soundUrl = null;
	private String tag = "";

	DiaryEntry() {

	}

	public Long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(Long startMillis) {
		this.startMillis = startMillis;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(java.util.Date date) {
		this.date = date;
	}

	public java.util.Date getDate() {
		return date;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getLocation() {
		return location;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public String getTag() {
		return tag;
	}

}
