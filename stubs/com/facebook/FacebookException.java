/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: an SDK
 * error.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
