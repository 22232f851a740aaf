/*
 * Sizes its layout params from the bitmap it is given, so the cover keeps the image's shape with
 * its height capped at 0.7 of the width; while maxWidth is unset it acts as a plain image view.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renrator.cast.xcast.MyApplication;

import unnamed.DisplayUtils;

public class FunnyAdCoverImageView extends AppCompatImageView {

    /**
     * Shared by every instance; it must be set to a positive value before setImageBitmap for the
     * sizing to apply.
     */
    public static int maxWidth = 0;

    public FunnyAdCoverImageView(Context context) {
        super(context);
    }

    public FunnyAdCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunnyAdCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (maxWidth <= 0) {
            super.setImageBitmap(bm);
            return;
        }

        int imageWidth = 0, imageHeight = 0;
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }

        // The view must already have layout params whenever a bitmap is set with maxWidth
        // positive.
        final ViewGroup.LayoutParams params = getLayoutParams();
        // default width: max width minus 16dp
        if (params.width <= 0) {
            params.width = maxWidth
                    - DisplayUtils.dpToPx(MyApplication.getAppContext(), 16);
        }
        // keep the image's aspect ratio, but at most 0.7 of the width
        if (imageWidth > 0) {
            // For a 1000 px width, a 1200x600 image gives 500 px, while a 600x800 image is capped
            // at 700 px.
            params.height = (int) (params.width * Math.min(0.7f,
                    (float) imageHeight / imageWidth));
        } else {
            params.height = 0;
        }

        super.setImageBitmap(bm);
    }
}
