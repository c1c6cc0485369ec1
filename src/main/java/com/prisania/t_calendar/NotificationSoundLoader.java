/*
 * Collects notification sounds into parallel title and path lists. Built-in sounds come first,
 * from paired string arrays with paths under the app's files directory. Notification-flagged media
 * from internal and then external storage follows, each sorted by title. count tracks the total
 * number of entries added.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;

class NotificationSoundLoader {
	private Context context;
	/**
	 * Entries added in the current load; it ends equal to the number of titles appended.
	 */
	protected int count;
	protected Cursor cursor;
	ArrayList<String> titles;
	ArrayList<String> paths;

    NotificationSoundLoader(Context context) {
    	this.context = context;
    }

    public int loadNotificationSounds() {
    	count = 0;
    	paths = new ArrayList<String>();
    	// For example "/data/data/<package>/files/". Each built-in path is appended to this.
    	String filesDir = Environment.getDataDirectory()+ "/data/" + context.getPackageName() + "/files/";

    	// The names and paths arrays pair by index. Titles come from one array and paths from the
    	// other, so the two lists stay aligned only if both arrays have the same length.
    	String[] internalNames = context.getResources().getStringArray(R.array.array_sound_title);
        String[] internalPaths = context.getResources().getStringArray(R.array.array_sound_path);
        titles = new ArrayList<String>(Arrays.asList(internalNames));
        for(int i = 0; i < internalPaths.length; i++) {
        	paths.add(new StringBuilder(filesDir).append(internalPaths[i]).toString());
        }
        count += internalNames.length;

        queryMediaSounds(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
        		MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " = '" + "1" + "'");
        queryMediaSounds(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
        		MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " = '" + "1" + "'");

        return count;
    }
    
    /**
     * Appends the current row's title and path, columns 0 and 1 of the projection.
     */
    void addCursorRow(int index) {
    	titles.add(cursor.getString(0));
		paths.add(cursor.getString(1));
    }

    void queryMediaSounds(Uri table, String selection) {
    	try{
            cursor = context.getContentResolver().query(table, 
            		new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, 
            		selection, 
            		null,
            		MediaStore.Audio.Media.TITLE);
        	
        	// Starts at the first row and stops after the last, so every row is added exactly
        	// once.
        	if(cursor.getCount() != 0){
            	cursor.moveToFirst();
            	while (true) {
            		addCursorRow(count);
            		count++;
                	if (!cursor.moveToNext()) break;
            	}
        	}

            cursor.close();
    	}catch(Exception e){
    	}
    }

    /**
     * Null until loadNotificationSounds has run.
     */
    ArrayList<String> getTitles() {
    	return titles;
    }
    
    ArrayList<String> getPaths() {
    	return paths;
    }
}
