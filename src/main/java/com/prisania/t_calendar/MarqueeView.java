package com.prisania.t_calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls sideways until stop() is called.
 */
public class MarqueeView extends TextView {

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	void stop() {
		setSelected(false);
		setEllipsize(null);
	}
}
