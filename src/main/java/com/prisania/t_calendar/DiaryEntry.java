/*
 * Plain serializable record of one diary entry's id, date, title, location, memo, image path and
 * mark, filled through setters.
 */
package com.prisania.t_calendar;

import java.io.Serializable;

/**
 * Serializable holder for one entry's details. Text fields start empty; date, imagePath and
 * id start null.
 */
public class DiaryEntry implements Serializable {

	
	/**
	 * Boxed and null until setId is called; other classes append it to preference key names, so an
	 * unset id gives a key ending in "null".
	 */
	private Long id;
	
	//詳細
	private java.util.Date date = null;
	private String title = "";
	private String location = "";
	private String memo = "";
	private String imagePath = null;
	private String mark = "";

	/**
	 * Package-private, so entries are created only inside this package.
	 */
	DiaryEntry() {

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMemo() {
		return memo;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getMark() {
		return mark;
	}

}
