/*
 * An EditText that shows its right compound drawable only while it holds text, and clears the text
 * when a tap is released on that drawable.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClearEditText extends AppCompatEditText {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right drawable from the layout. It is captured once so it can be hidden
        // and restored. Any text set before this point found clearIcon null, so the icon state is
        // computed here.
        clearIcon = getCompoundDrawables()[2];
        updateClearIcon(getText());
    }

    private void updateClearIcon(CharSequence text) {
        if (clearIcon != null) {
            final boolean hasString = text != null && text.length() > 0;
            // setCompoundDrawables keeps the bounds the drawable already has. Passing null hides
            // the icon, while clearIcon keeps the reference.
            setCompoundDrawables(
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    hasString ? clearIcon : null,
                    getCompoundDrawables()[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearIcon != null) {
            float x = event.getX();
            float y = event.getY();
            int start = getWidth() - getPaddingRight();
            int top = getHeight() - getPaddingBottom();
            // The hit box is an icon-sized area in the bottom-right corner, inside the padding.
            // Example: width 400, paddingRight 20 and an icon 48 wide accept x strictly between
            // 332 and 380. The event still goes to super, so normal touch handling continues.
            boolean isInArea = (x < start) && (x > start - clearIcon.getIntrinsicWidth())
                    && (y < top) && (y > top - clearIcon.getIntrinsicHeight());
            if (isInArea) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
