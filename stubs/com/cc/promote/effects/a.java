// Stand-in for the cross-promotion ad SDK's particle effects: a source of bitmaps (obfuscated
// name kept) that particles pick from by index.
package com.cc.promote.effects;

import android.graphics.Bitmap;

/**
 * An indexed set of bitmaps.
 */
public interface a {

    /** Number of bitmaps. */
    int a();

    /** The bitmap at the index, 0 to {@link #a()} - 1. */
    Bitmap a(int index);
}
