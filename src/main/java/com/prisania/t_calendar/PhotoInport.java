/*
 * Imports one user-chosen picture into the app's folder on external storage. onCreate checks that
 * external storage is mounted, otherwise showing a dialog whose OK button finishes the activity,
 * and then launches an image picker with request 4. A picked image is handed to CropImage with
 * request 1, which is told to write its result to a temporary file in the cache folder. The
 * cropped bitmap, taken from the result extras or from that file, is saved as a PNG under a
 * time-based name, and the activity then finishes.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.cooliris.media.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoInport extends Activity {

	static final int DIALOG_NO_SD_CARD_ID = 0;

	/**
	 * Decodes at full resolution (sample size 1); decodeStream yields null for undecodable data,
	 * and an IOException is rethrown after the stream is closed.
	 */
	private Bitmap loadBitmap(String file) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;

		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (Exception e) {
			if (is != null)
				is.close();
			throw e;
		}
		return bitmap;
	}

	/**
	 * Writes the whole array to the path, replacing any existing file; on failure the stream is
	 * closed, any close error is ignored, and the first exception is rethrown.
	 */
	private void saveBytes(String f, byte[] data) throws IOException {
		OutputStream os = null;
		try {
			File file = new File(f);
			os = new FileOutputStream(file);
			os.write(data, 0, data.length);
			os.close();
		} catch (Exception e) { // assure resources are freed
			if (os != null) {
				try {
					os.close();
				} catch (java.lang.Exception ex) { // ignore
				}
			}
			throw e;
		}
	}

	/**
	 * Encodes into memory and returns the bytes; with PNG, which is lossless, the quality argument
	 * has no effect.
	 */
	private static byte[] compressBitmap(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bitmap.compress(format, quality, bout);
		return bout.toByteArray();
	}

	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.setType("image/*");

		intent.putExtra("return-data", "false");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 4 routes the picker's answer to the case 4 branch of onActivityResult.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			// Any other result skips saving and finishes.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				// A crop activity may return the image inline under "data"; with no result intent,
				// extras stays null.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					bitmap = (Bitmap) extras.getParcelable("data");
				}
				if (bitmap == null) {
					// No bitmap was returned, so load the temporary crop file
					try {
						String sdCard = Environment
								.getExternalStorageDirectory()
								+ "/Android/data/com.prisania/koinu_calendar/cache";
						// If this load fails, bitmap stays null, compressBitmap below throws, the
						// catch logs it, and nothing is saved.
						bitmap = loadBitmap(sdCard + "/" + ".croptmp.jpg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 写真保存のコード
				try {
					byte[] imageData = compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
					// The PNG goes into the folder one level above cache, named "photo" plus the
					// current time formatted by the pattern below.
					File myFile = new File(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.prisania/koinu_calendar/");
					Date date = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyyMMdd'_'HHmmSS'_'sss");
					String dateName = simpleDateFormat.format(date);
					saveBytes(myFile + "/photo" + dateName + ".png.xx", imageData);
				} catch (Exception ex) {
					Log.e("MyApp", ex.toString());
				}
				finish();
			} else finish();
			break;
		}
		case 4: {
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				// The cache folder is created first so the crop can write .croptmp.jpg there; case
				// 1 reads that same path when no inline bitmap comes back.
				String sdCard = Environment.getExternalStorageDirectory()
						+ "/Android/data/com.prisania/koinu_calendar/cache";
				
				File dir1 = new File(sdCard);
				dir1.mkdirs();
				Intent i = new Intent(this, CropImage.class);
				i.putExtra("crop", "true");
				// Crop settings: 1:1 aspect ratio, 480 by 400 output, scaling on and face
				// detection off.
				i.putExtra("aspectX", 1);
				i.putExtra("aspectY", 1);
				i.putExtra("outputX", 480);
				i.putExtra("outputY", 400);
				i.putExtra("scale", true);
				i.putExtra("noFaceDetection", true);
				i.putExtra("output", Uri.fromFile(new File(sdCard,
						".croptmp.jpg")));
				// getData() is the URI the picker returned for the chosen image.
				i.putExtra("dataUri", data.getData().toString());

				// Request code 1 routes the crop result to the case 1 branch.
				startActivityForResult(i, 1);
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sdState = Environment.getExternalStorageState();
		// Both the crop file and the saved photo live on external storage, so picking starts only
		// when it is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
			showDialog(DIALOG_NO_SD_CARD_ID);
		} else {
			pickImage();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_SD_CARD_ID: {
			// The dialog can't be canceled, so its OK button, which finishes the activity, is the
			// only way to dismiss it.
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.m_inport_nosd)
					.setCancelable(false)
					.setPositiveButton("OK",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		}
		default: {
			break;
		}
		}
		// Unknown ids yield null.
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
