/*
 * Stand-in for the gallery library's crop screen, which cannot be had here. It crops at once,
 * without showing anything: the picked image (extra "dataUri", or the intent's data) is cut to the
 * largest centred part of aspect aspectX:aspectY, scaled to outputX x outputY and written as a PNG
 * to the file Uri in extra "output". It then finishes with RESULT_OK, or RESULT_CANCELED when the image
 * cannot be read or written.
 */
package com.cooliris.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String dataUri = extras.getString("dataUri");
		Uri source = dataUri != null ? Uri.parse(dataUri) : getIntent().getData();
		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			int width = image.getWidth();
			int height = image.getHeight();
			int aspectX = extras.getInt("aspectX", width);
			int aspectY = extras.getInt("aspectY", height);
			// The widest part of the asked aspect that fits, centred.
			int cropWidth = Math.min(width, height * aspectX / aspectY);
			int cropHeight = cropWidth * aspectY / aspectX;
			Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, extras.getInt("outputX", cropWidth), extras.getInt("outputY", cropHeight), true);
			OutputStream out = new FileOutputStream(((Uri) extras.getParcelable("output")).getPath());
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
