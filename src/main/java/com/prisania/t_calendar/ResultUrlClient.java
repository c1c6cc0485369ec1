/*
 * Watches WebView navigation for a result URL and returns its response parameter to the calling
 * activity.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ResultUrlClient extends WebViewClient {
	final WebViewActivity activity;

	ResultUrlClient(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		String metSend = activity.getResources().getString(R.string.met_send_mail);
		boolean isFinished = false;
		// A URL containing the met_send_mail string has its client_response query parameter
		// returned as a RESULT_OK extra, and the activity finishes. Returning true stops the
		// WebView from loading that URL; other URLs return false and load normally.
		if (url.contains(metSend)) {
			Uri uri = Uri.parse(url);
			String response = uri.getQueryParameter(activity.getString(R.string.client_response));
			Intent data = new Intent();
			data.putExtra(activity.getString(R.string.client_response), response);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			isFinished = true;
		}
		
		return isFinished;
	}
}
