package com.prisania.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that dims its bitmap to alpha 140 of 255 while pressed or dragged, and restores full
 * opacity on any other action.
 */
public class MyImageView extends ImageView {
	private Bitmap bitmap;
	private Context context;
	
	public MyImageView(Context context) {
		super(context);
		this.context = context;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each event wraps the stored bitmap in a new drawable. Only bitmap images set through the
		// setters below keep that bitmap current.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			BitmapDrawable draw = new BitmapDrawable(bitmap);
		    draw.setAlpha(140);
		    setImageDrawable(draw);
			break;
		default:
			BitmapDrawable draw2 = new BitmapDrawable(bitmap);
		    draw2.setAlpha(255);
		    setImageDrawable(draw2);
		}
		
		return super.dispatchTouchEvent(event);	
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// A layout's src arrives here too, so the touch handler has its bitmap to wrap.
		if (drawable instanceof BitmapDrawable) this.bitmap = ((BitmapDrawable) drawable).getBitmap();
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageResource(int resId) {
		// Decoded here rather than passed to super, so the touch handler has a bitmap to wrap.
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		super.setImageBitmap(bitmap);
	}
	
}
