package com.prisania.custom;

import android.widget.TextView;

/**
 * Notified with a text view's old and new text size after a resize.
 */
public interface TextSizeListener
{
    public void onTextSizeChanged(TextView textView, float oldSize, float newSize);
}
