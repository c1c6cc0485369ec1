/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the share
 * dialog. Every kind of content can be shown; showing one takes the post: it is kept in shown (so
 * a test can read it) and the callback registered for the activity, if any, gets a success (as
 * the SDK hands the result to it through the activity's CallbackManager, also after the static
 * show).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ShareDialog {
	public static final List<ShareContent> shown = new ArrayList<ShareContent>();
	private static final Map<Activity, FacebookCallback<Sharer.Result>> callbacks = new WeakHashMap<Activity, FacebookCallback<Sharer.Result>>();
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbacks.put(activity, callback);
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public static void show(Activity activity, ShareContent content) {
		new ShareDialog(activity).show(content);
	}

	public void show(ShareContent content) {
		shown.add(content);
		FacebookCallback<Sharer.Result> callback = callbacks.get(activity);
		if (callback != null) {
			callback.onSuccess(new Sharer.Result(String.valueOf(shown.size())));
		}
	}
}
