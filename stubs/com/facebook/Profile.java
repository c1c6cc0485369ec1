/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the
 * logged-in user's profile; none is known here.
 */
package com.facebook;

public class Profile {
	public static Profile getCurrentProfile() {
		return null;
	}
}
