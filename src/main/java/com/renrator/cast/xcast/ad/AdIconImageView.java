/*
 * Ties the view's visibility to whether it shows an image: GONE without one and VISIBLE with one,
 * so an empty icon takes no layout space.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ImageView that is only visible while it has an image.
 */
public class AdIconImageView extends AppCompatImageView {

    public AdIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize visibility
        setVisibility(getDrawable() == null ? View.GONE : View.VISIBLE);
    }

    public AdIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize visibility
        setVisibility(getDrawable() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only this setter updates visibility; setImageResource or setImageDrawable leave it as it
        // was.
        setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }
}
