/*
 * Opens the URL passed under extraUrlKey in a WebView titled Login, and hands navigation to a
 * ResultUrlClient built with this activity.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
	
	public static String extraUrlKey = "extra_url";
	private WebView webView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		setTitle("Login");
			
		String url = getIntent().getStringExtra(extraUrlKey);
		if (url == null) {
			Log.e("Twitter", "URL cannot be null");
			this.finish();
		}
		
		webView = (WebView)findViewById(R.id.webView1);
		// The client is set before loadUrl, so the first navigation already goes through it.
		webView.setWebViewClient(new ResultUrlClient(this));
		webView.loadUrl(url);
	}
	
	
}
