/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: login.
 * Asking to log in succeeds at once: the current token gets the asked permissions and the
 * registered callback gets a LoginResult holding it.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	private void logIn(Collection<String> permissions) {
		ArrayList<String> granted = new ArrayList<String>(permissions);
		if (AccessToken.getCurrentAccessToken() != null) {
			granted.addAll(AccessToken.getCurrentAccessToken().getPermissions());
		}
		AccessToken token = new AccessToken(granted);
		AccessToken.setCurrentAccessToken(token);
		if (callback != null) {
			callback.onSuccess(new LoginResult());
		}
	}
}
