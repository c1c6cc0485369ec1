/*
 * Shrinks a TextView's text until its wrapped height fits the view's content area, and cuts the
 * text with "..." when even the minimum size still overflows. Size changes and text changes set a
 * dirty flag. onLayout then calls resizeText with the content width and height before the normal
 * layout runs. originalTextSize is the pixel size last set through setTextSize; every fit starts
 * from it, and resetTextSize restores it whenever the text changes. A registered TextSizeListener
 * gets the old and new sizes after each fit.
 */
package com.prisania.custom;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView 
{
 
    /** 나중에 텍스트가 변할 때를 위한 원래 텍스트 사이즈 저장 */
    private float originalTextSize = getTextSize();
    /** 텍스트 최대 사이즈 */
    private float maxTextSize = 0;
    /** 텍스트 최소 사이즈 */
    private float minTextSize = 12;
    /** line spacing의 set 때문에 원래 값이 필요 */
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    /** 최소 사이즈로도 범위를 넘어갈 때 말줄임표를 붙일지 여부 */
    private boolean addEllipsis = true;
    /** 새로운 텍스트 사이즈 변경 이벤트 알림을 위한 thingy. */
    private TextSizeListener listener;
    /** 텍스트 사이즈를 다시 계산해야 하는지 여부 */
    private boolean dirty = false;
 
   
  
    public AutoResizeTextView(Context context)
    {
        this(context, null);
    }
    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
 
    @SuppressWarnings("deprecation")
	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);        
    }
 
    /**
     * Lays the text out at size ts in the given width and returns its height. It changes the
     * shared paint's size as a side effect, so resizeText sets the final size afterwards.
     */
    private int measureTextHeight(CharSequence text, TextPaint tp, int width, float ts)
    {
        StaticLayout sl;
 
            tp.setTextSize(ts);
            sl = new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
            return sl.getHeight();
    }
 
    public void resetTextSize()
    {
   	 if (originalTextSize == 0) return; // TextView's constructor sets its text before originalTextSize is read
   	 super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
   	 maxTextSize = originalTextSize;
    }
 
    /**
     * 텍스트의 크기 재조정
     *
     */
    
    
    public void resizeText(int width, int height) 
    {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || originalTextSize == 0)
        {
            return;
        }
 
        // Get the potentially wrapped height of the text painted with the paint
        TextPaint tp = getPaint();
        float oldTextSize = tp.getTextSize();
        
        // resetTextSize makes maxTextSize equal originalTextSize, so the fit normally starts at
        // the original size.
        float targetTextSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) 
                : originalTextSize;
 
        int textHeight = measureTextHeight(text, tp, width, targetTextSize);
 
        // Steps down 2 px at a time, clamped at the minimum. From 30 with a minimum of 12 it tries
        // 28, 26, …, 12, at most nine more layouts; from 13 it goes straight to 12.
        while(textHeight > height && targetTextSize > minTextSize)
        {
        	targetTextSize = Math.max(targetTextSize - 2, minTextSize);
        	textHeight = measureTextHeight(text, tp, width, targetTextSize);
        }
 
        // 최소 사이즈로도 넘치면 보이는 마지막 줄을 잘라 말줄임표를 붙인다.
        if (addEllipsis && targetTextSize == minTextSize && textHeight > height )
        {
            // Wraps at the minimum size, which the last measurement left in the paint.
            StaticLayout staticLayout = new StaticLayout(text, tp,
                    width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
 
            if (staticLayout.getLineCount() > 0)
            {
                // Takes the line before the one at the bottom edge; if that edge falls inside the
                // first line the result is -1 and the text is cleared.
                int lastLine = staticLayout.getLineForVertical(height) - 1;
 
                if (lastLine < 0)
                {
                    setText("");
                }
                else
                {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = tp.measureText("...");
                    
                   
                    // Drops characters from the end of that line and re-measures until the line
                    // plus the ellipsis fits the width.
                    while(width < lineWidth + ellipseWidth)
                    {
                    	
                    	lineWidth = tp.measureText(text.subSequence(start, --end + 1).toString());
                    }
                    
                    // setText triggers onTextChanged, which sets dirty and restores the original
                    // size. The paint size set below and the clearing of dirty at the end override
                    // both, so this order must stay.
                    setText(text.subSequence(0, end) + "...");
                }
            }
        }
        
        tp.setTextSize(targetTextSize);
        // Re-applies the stored spacing through the override, which leaves the fields unchanged.
        setLineSpacing(spacingAdd, spacingMultiplier);
  
        if (this.listener != null)
        {
            listener.onTextSizeChanged(this, oldTextSize, targetTextSize);
        }
        dirty = false;
        
        
    }
 
    
   
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // changed comes from new parent bounds and dirty from size or text changes. Resizing
        // before super.onLayout means the text is laid out at the new size.
        if (changed || dirty)                   
        {
            // Content box: view size minus compound padding, which covers padding and any compound
            // drawables, on each side.
            resizeText(right-left - getCompoundPaddingLeft() - getCompoundPaddingRight(), 
                    	bottom-top-getCompoundPaddingBottom()-getCompoundPaddingTop());
        }
       
        super.onLayout(changed, left, top, right, bottom);
        
        
    }
 
    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        if (w != oldw || h != oldh)
        {
            dirty = true;
        }
    }
 
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) 
    {
        dirty = true;
        resetTextSize();
    }
 
    
    
    @Override
    public void setTextSize(float size) 
    {
        super.setTextSize(size);
        // getTextSize returns pixels whatever unit was given, so originalTextSize stays in the
        // pixels that resetTextSize applies with COMPLEX_UNIT_PX.
        originalTextSize = getTextSize();
    }
 
    @Override
    public void setTextSize(int unit, float size) 
    {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
 
    @Override
    public void setLineSpacing(float add, float mult) 
    {
        super.setLineSpacing(add, mult);
        spacingMultiplier = mult;
        spacingAdd = add;
    }
 
}
