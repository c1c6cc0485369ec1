/*
 * Stand-in for the gallery library's bitmap cache, which cannot be had here. BitmapLoader only
 * makes one with its capacity and never reads it.
 */
package com.cooliris.media;

public class a_2 {
	final int capacity;

	public a_2(int capacity) {
		this.capacity = capacity;
	}
}
