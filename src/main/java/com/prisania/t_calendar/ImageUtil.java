/*
 * Loads a photo file into an ImageView at reduced size, turned upright from its EXIF orientation.
 * showImage decodes with decodeSampled, maps the EXIF tag to degrees and rotates, then falls back
 * to a placeholder drawable on any failure.
 */
package com.prisania.t_calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Only the three pure rotations map to degrees; normal, flipped, transposed and unknown tags
	 * all give 0.
	 */
	public static int exifToDegrees(int exif) {
		int degrees = 0;

		if (exif == ExifInterface.ORIENTATION_ROTATE_90)

		{
			degrees = 90;
		} else if (exif == ExifInterface.ORIENTATION_ROTATE_180)
		{
			degrees = 180;
		} else if (exif == ExifInterface.ORIENTATION_ROTATE_270)
		{
			degrees = 270;
		}

		return degrees;
	}

	public static Bitmap rotateBitmap(Bitmap source, int angle) {
		if (angle == 0 || source == null) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), matrix, true);
			// The source is recycled once a new bitmap exists, so callers must use only the
			// returned bitmap; if memory runs out, the unrotated source is returned.
			if (source != rotated) {
				source.recycle();
				source = rotated;
			}
		} catch (OutOfMemoryError ex) {
		}
		return source;
	}
	
	private static Bitmap decodeSampled(String imagePath) throws IOException {
		FileInputStream fis = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		try {
			fis = new FileInputStream(imagePath);
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, opts);
			fis.close();
			// The bounds-only pass gives the size; the factor is the larger of width/500 and
			// height/500, so 4000x3000 gives 8 and a bitmap near 500x375. Images under 500 px give
			// a factor below 1 and decode at full size.
			int sampleSizeWidth = opts.outWidth / 500;
			int sampleSizeHeight = opts.outHeight / 500;
			int sampleSize = Math.max(sampleSizeWidth, sampleSizeHeight);

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			fis = new FileInputStream(imagePath);
			Bitmap bmp = BitmapFactory.decodeStream(fis, null, opts);
			fis.close();
			// A file that does not decode is a failure too, so callers take their failure path.
			if (bmp == null) throw new IOException("cannot decode " + imagePath);
			return bmp;

		} catch (Exception e) {
			if (fis != null) {
				fis.close();
			}
			throw e;
		}
	}

	public static void showImage(String imagePath, ImageView ivImage) {

		Bitmap bm;
		try {
			bm = ImageUtil.decodeSampled(imagePath);

			ExifInterface exif;
			exif = new ExifInterface(imagePath);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			rotation = ImageUtil.exifToDegrees(rotation);
			bm = ImageUtil.rotateBitmap(bm, rotation);

			ivImage.setImageBitmap(bm);
		} catch (Exception e1) {
			ivImage.setImageResource(R.drawable.icepicture);
		}
	}

}
