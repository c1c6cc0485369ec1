/*
 * Chooses a mode when the object is built and forwards loadAds and layoutAds to an AdBanner. Both
 * modes create and call AdBanner, and the constructor only ever sets mode 1 or 2.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class AdSelector {
	
	private	int mode=1;

	private	AdBanner adBanner;
	
	AdSelector(Context context)
	{
		String	lang=context.getResources().getConfiguration().locale.getLanguage();
	
	    // Mode 2 needs the default locale's country to be JP, the resource language to be ja, and
	    // the clock's milliseconds to end in 0 to 7. An ending of 8 or 9 gives mode 1, as do all
	    // other locales.
	    if(Locale.getDefault().getCountry().equals("JP") && lang.equals("ja"))
	    {
			if(System.currentTimeMillis()%10>=8)
				mode = 1;
			else 
				mode = 2;
	    }
	    else
	    {
	    	mode = 1;
	    }

		switch(mode)
		{
		case 1:
			adBanner			= new AdBanner();
			break;
		case 2:
			adBanner			= new AdBanner();
			break;
		default:
			break;
		}
	}
	
	void loadAds()
	{
		switch(mode)
		{
		case 1:
			adBanner.loadAds();
			break;
		case 2:
			adBanner.loadAds();
			break;
		default:
			break;
		}
	}
	
	void layoutAds(Activity activity)
	{
		switch(mode)
		{
		case 1:
			adBanner.layoutAds(activity);
			break;
		case 2:
			adBanner.layoutAds(activity);
			break;
		default:
			break;
		}
	}
}
