/*
 * Keeps the current and default background bitmaps in static fields shared across the process.
 * getCurrentBackground loads the fixed photo named by AlarmSettings.photoTop when photoChange is
 * 1; otherwise it steps to the next name in a photo list. The chosen name stays in currentName, so
 * the next call continues from it.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.graphics.Bitmap;

import com.prisania.t_calendar.billing.AppContext;

import java.util.ArrayList;
import java.util.Arrays;

public class BackgroundImages 
{
	protected static Bitmap currentBitmap = null;
	protected static Bitmap defaultBitmap = null;

	protected static String currentName = null;
	protected static long lastChange = 0;
	
	public static	Bitmap getCurrentBackground(Context context)
	{
		if(AlarmSettings.photoChange==1)
		{
			currentName = AlarmSettings.photoTop;
			currentBitmap = BitmapLoader.loadScaledBitmap(AlarmSettings.photoTop,context,640);
		}
		else
		{
			currentBitmap = loadBackground(context,true);
		}
		return currentBitmap;
	}

	/**
	 * Uses the app's photo names when there are any, else the R.array.photo list, and finds
	 * currentName's position; hit stays -1 when the name is null or absent. Example with [a, b,
	 * c]: forward from c gives a, backward from a gives c, and backward from an absent name
	 * reaches -2 and so also gives c.
	 */
	static Bitmap loadBackground(Context context, boolean forward)
	{
		int p,index=0;

		String[] photoList = context.getResources().getStringArray(R.array.photo);
		ArrayList<String> selectList = new ArrayList<String>();
		ArrayList<String> photos = ((AppContext)context.getApplicationContext()).getPhotoNames();
		
		if(photos.size()!=0) 
		{
			for(p=0;p<photos.size();p++)
				selectList.add(photos.get(p));
		}			
		else
		{
			selectList = new ArrayList<String>(Arrays.asList(photoList));
		}

		int hit = -1;
		if (currentName != null)
		{
			for(p=0;p<selectList.size();p++)
			{
				if(currentName.equals(selectList.get(p)))
				{
					hit = p;
					break;
				}
			}
		}
		
		// Forward wraps from the last entry to 0 because index keeps its initial 0. The index < 0 check
		// runs in both directions and sends backward steps below 0 to the last entry. An empty
		// list throws at get(index).
		if(forward)
		{
			hit += 1;
			if(hit<selectList.size())
				index = hit;
		}
		else
			index = hit - 1;
			if(index < 0) 
				index= selectList.size()-1;

			currentName = selectList.get(index);
		currentBitmap = BitmapLoader.loadScaledBitmap(currentName, context, 640);
		
		return currentBitmap;
	}

	public static void setDefaultBitmap(Bitmap b)
	{
		defaultBitmap = b;
	}

	/**
	 * Loaded once on first use; later calls return the cached bitmap until setDefaultBitmap
	 * replaces it.
	 */
	public static	Bitmap getDefaultBackground(Context context)
	{
		if (defaultBitmap == null)
			defaultBitmap = BitmapLoader.loadScaledBitmap(AlarmSettings.photoCalendar,context,640);

		return defaultBitmap;
	}
}
