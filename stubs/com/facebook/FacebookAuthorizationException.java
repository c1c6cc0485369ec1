/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: a refused
 * authorization.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
