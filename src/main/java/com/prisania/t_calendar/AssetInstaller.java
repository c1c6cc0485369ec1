/*
 * Copies every file in the assets folder named resource into the app's files directory whenever
 * the app's version name differs from the one saved in the setup preferences, then saves the new
 * version. All of this runs from the constructor, so creating the object is what triggers the
 * copy.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetInstaller {

	Context context;

	AssetInstaller(Context context){

		this.context = context;

		// If the package lookup fails, the version stays empty. That matches the empty default of
		// getSavedVersion, so no copy happens while nothing has been saved.
		String appVersion = "";

		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String saved = getSavedVersion();

		if(!appVersion.equals(saved)){
			try {
				copyAssets();
				saveVersion(appVersion);
			} catch (Exception e) {
				// the version stays unsaved, so the copy is tried again next time
			}
		}		
	}

	private void copyAssets() throws IOException{

		String[] files = context.getResources().getAssets().list("resource");
		if((files == null)||
				(files.length == 0)){
			return;
		}

		AssetManager manager = context.getResources().getAssets();

		for(String filename : files){

			InputStream stream = manager.open("resource/" + filename);

			FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);

			// Streams each asset in 4096-byte chunks until read returns -1; openFileOutput without
			// append replaces any earlier copy of the file.
			byte[] buffer = new byte[4096];
			for(;;){
				int length = stream.read(buffer);
				if(-1 == length)break;
				outStream.write(buffer, 0, length);
			}

			outStream.close();
			stream.close();
		}
	}
	
	String getSavedVersion(){

		SharedPreferences pref = context.getSharedPreferences(
				"setup"
				, Context.MODE_PRIVATE);
		return pref.getString("version", "");

	}

	void saveVersion(String version){

		SharedPreferences pref = context.getSharedPreferences(
				"setup"
				, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("version", version);
		editor.commit();

	}
}
