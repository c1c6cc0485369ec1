/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the
 * result of a login.
 */
package com.facebook.login;

public class LoginResult {
}
