/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the
 * outcome callback of a login or share.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
