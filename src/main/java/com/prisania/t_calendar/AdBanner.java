/*
 * Shows or hides a bottom banner container on an activity, depending on a purchase flag stored in
 * the "setup" preferences. When the flag is set, the adview layout is hidden and the content gets
 * no bottom margin. Otherwise the container is shown, and the scroll content and layout2 keep a
 * 50dp margin below them so the banner does not cover them.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class AdBanner {
	
	void loadAds() 
	{
		jp.co.imobile.sdkads.android.f.b();
	}

	/**
	 * The activity's content view must already be set. adview is looked up by id and used without
	 * a null check, while daily_scroll and layout2 may be absent.
	 */
	void layoutAds(Activity activity) 
	{
		DisplayMetrics  dm = new DisplayMetrics();

		int	height;
		
		WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        // This is 50 dp converted to pixels and truncated: a density of 1.5 gives 75, and 2.625
        // gives 131.
        height=(int)(50*dm.density);
        
		jp.co.imobile.sdkads.android.f.a(activity,"10299","22383","40792");
		jp.co.imobile.sdkads.android.f.a("40792");
		
		LinearLayout ll = (LinearLayout)activity.findViewById(R.id.adview);

		ScrollView	s=(ScrollView)activity.findViewById(R.id.daily_scroll);
		LinearLayout bannerly=(LinearLayout)activity.findViewById(R.id.layout2);
		
	    // The same LayoutParams instance goes to both optional views, so they share width, height
	    // and bottom margin. RelativeLayout params fit views whose parent is a RelativeLayout.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.MATCH_PARENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
	 
	    SharedPreferences sharedPreferences;
	    sharedPreferences = activity.getSharedPreferences("setup", Context.MODE_PRIVATE);
        // A stored purchase flag hides the banner and clears the bottom margin. Otherwise the
        // content keeps the banner's height clear at the bottom.
        if(sharedPreferences.getBoolean("flg have purchase", false))
        {
		    ll.setVisibility(View.GONE);
		    params.setMargins(0, 0, 0, 0);
        }
        else
        {
		    params.setMargins(0, 0, 0, height);
		    ll.setVisibility(View.VISIBLE);
        }

	    if(s!=null)
	    	s.setLayoutParams(params);
	    if(bannerly!=null)
	    	bannerly.setLayoutParams(params);



		jp.co.imobile.sdkads.android.f.a(activity,"40792",ll);

	}
}
