/*
 * Image view whose height follows its drawable's aspect ratio at the width offered by the parent;
 * without a drawable it measures as a normal image view.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ScalingImageView extends AppCompatImageView {

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a 400×200 drawable gives a ratio of 2.0, so a width of 1080 pixels
            // yields a height of 540.
            float ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
            int height = (int) (width / ratio);
            // EXACTLY forces the computed height whatever height the parent offered.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
