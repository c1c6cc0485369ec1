/*
 * Decodes drawables named by file name into bitmaps sized for display. Each loader strips the
 * four-character extension and looks the name up as a drawable resource. It first reads only the
 * bounds, then decodes with a subsample factor. When the name matches no resource, it decodes the
 * first digit drawable instead.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BitmapLoader {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static com.cooliris.media.a_2 bitmapCache = new com.cooliris.media.a_2(20);
	/**
	 * Fallback images. Only the first entry is read here, for names that resolve to no resource.
	 */
	private static final int[] drawableIds = new int[]{
	    R.drawable.d0,
	    R.drawable.d1,
	    R.drawable.d2,
	    R.drawable.d3,
	    R.drawable.d4,
	    R.drawable.d5,
	    R.drawable.d6,
	    R.drawable.d7,
	    R.drawable.d8,    
	    R.drawable.d9
	};
	
	/**
	 * Thumbnail-sized decode, bounded by 120 x 100.
	 */
	static Bitmap loadBitmap(String str, Context context) {
		
	    return loadSmallBitmap(str, context, 120, 100);
	}

    /**
     * Recycles the bitmap behind the view's drawable. The cast requires that drawable to be a
     * BitmapDrawable; any other drawable type throws ClassCastException.
     */
    public static void recycleImage(ImageView view) {
        if(view != null && view.getDrawable() != null) {
            if(((BitmapDrawable)view.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable)view.getDrawable()).getBitmap().recycle();
            }
        }
    }

    /**
     * Twice the thumbnail bound: 240 x 200.
     */
    static Bitmap loadLargeBitmap(String str, Context context) {
        return loadSmallBitmap(str, context, 240, 200);
    }
	
	static Bitmap loadSmallBitmap(String str, Context context, int width, int height) {
		// Drops the last four characters, so "d3.png" becomes "d3". A string shorter than four
		// characters throws here.
		str = str.substring(0, str.length() - 4);
		
		// getIdentifier returns 0 when no drawable has this name; the final line checks for that.
		int resId = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
		
			byte[] temp = new byte[2048];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inTempStorage = temp;
			// Decodes in RGB_565, shrunk by the largest whole factor that keeps width x height.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, options);
			options.inJustDecodeBounds = false;
			// The factor is at least 1. Example: a 480 x 400 source with a 120 x 100 bound gives
			// min(4, 4) = 4. A 100 x 50 source gives min(0, 0), which is raised to 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));

			// The fallback decode passes no options, so it is full size.
			return resId != 0 ? BitmapFactory.decodeResource(context.getResources(), resId, options):BitmapFactory.decodeResource(context.getResources(), drawableIds[0]);
	}

    static Bitmap loadScaledBitmap(String str, Context context, int width) {
        str = str.substring(0, str.length() - 4);
        int resId = context.getResources().getIdentifier(str, "drawable", context.getPackageName());

        // Compute scale
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int scale = 1;
        // Doubles the factor while one more halving still leaves both sides at least `width`; the
        // height is also compared against `width`. Example: 1000 x 800 with width 200 gives scale
        // 2 (250, 200), then stops at 4 because 125 < 200.
        while (options.outWidth / scale / 2 >= width && options.outHeight / scale / 2 >= width)
            scale *= 2;

        // Decode
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;

        return resId != 0 ? BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions):BitmapFactory.decodeResource(context.getResources(), drawableIds[0]);
    }
}
