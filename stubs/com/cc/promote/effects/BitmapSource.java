// Stand-in for the cross-promotion ad SDK's particle effects: a source of bitmaps that particles
// pick from by index.
package com.cc.promote.effects;

import android.graphics.Bitmap;

/**
 * An indexed set of bitmaps.
 */
public interface BitmapSource {

    /** Number of bitmaps. */
    int getCount();

    /** The bitmap at the index, 0 to {@link #getCount()} - 1. */
    Bitmap getBitmap(int index);
}
