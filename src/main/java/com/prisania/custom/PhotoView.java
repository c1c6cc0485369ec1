/*
 * Turns touches into numbered callbacks: a single tap gives 1, and a mostly horizontal fling
 * longer than 100 px gives 2 or 3 depending on direction. Each event goes first to the default
 * View dispatch, then to a GestureDetector that calls the listener methods below. The tapped flag
 * is reset on every down and set by a single tap, so a fling after a tap in the same gesture sends
 * nothing.
 */
package com.prisania.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PhotoView extends View implements GestureDetector.OnGestureListener {

	public interface CallBack 
	{
		public void onCallback(int key);
	}

	private CallBack callBack;
	private GestureDetector gestureDetector;
	private boolean tapped;
	
	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(this);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(this);
	}

	public PhotoView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(this);
	}

	public void setCallBack(CallBack obj) {
		this.callBack = obj;
	}

	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		super.dispatchTouchEvent(event);
		// onDown returns true, so the detector reports the down as handled and the view keeps
		// getting the gesture's later events.
		return gestureDetector.onTouchEvent(event);

	}

	public boolean onDown(MotionEvent e) {
		tapped = false;
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean result = false;
		if(!tapped)
		{
			Log.i("MyApp", "FupY  "+e1.getY() +" "+e2.getY());
			// Distances are start minus end, so swiping right gives a negative distanceX: from x
			// 300 to x 150 gives 150, which exceeds 100 and sends 2.
			float distanceX = e1.getX() - e2.getX();
			float distanceY = e1.getY() - e2.getY();
			// only mostly horizontal swipes count
			if(Math.abs(distanceX) / Math.abs(distanceY) > 1.1F)
			{
				if (distanceX < -100) {
					if(callBack != null)
						callBack.onCallback(3);
					
					// A recognised swipe returns false; an unrecognised fling returns true.
					return result;
					
				} else if (distanceX > 100) {
					if(callBack != null)
						callBack.onCallback(2);
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) 
	{
			return true;
	}

	public void onShowPress(MotionEvent e) 
	{
	

	}

	public boolean onSingleTapUp(MotionEvent e) 
	{
		tapped = true;

		if(callBack != null)
			callBack.onCallback(1);
		
		return true;
	}

	
}
