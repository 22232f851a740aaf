/*
 * Measures as a normal FrameLayout, then trims the measured height so it never exceeds three
 * quarters of the measured width; shorter heights are kept as measured.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose measured height is capped at three quarters of its width.
 */
public class AdCoverLayout extends FrameLayout {
    private static final float MAX_ASPECT_RATIO = 1f * 3 / 4;

    public AdCoverLayout(Context context) {
        super(context);
    }

    public AdCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Without this return, a zero width would give a cap of zero and collapse the height.
        if (width <= 0) {
            return;
        }
        int height = getMeasuredHeight();
        // The cast truncates toward zero: a width of 801 gives 600.75, so 600; a measured height
        // of 900 is cut to 600, while 500 stays.
        int expected = (int) (MAX_ASPECT_RATIO * width);
        if (height > expected) {
            setMeasuredDimension(width, expected);
        }
    }
}
