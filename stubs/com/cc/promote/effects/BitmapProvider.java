// Stand-in for the cross-promotion ad SDK's particle effects: a bitmap source that draws the given
// drawable resources into bitmaps.
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Bitmaps of drawable resources, each made on first use. A drawable without its own size (such
 * as a shape) is drawn at 24 dp square.
 */
public class BitmapProvider implements BitmapSource {
    private final Context context;
    private final int[] drawableIds;
    private final Bitmap[] bitmaps;

    public BitmapProvider(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.bitmaps = new Bitmap[drawableIds.length];
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Bitmap getBitmap(int index) {
        if (bitmaps[index] == null) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableIds[index]);
            int fallback = Math.round(24 * context.getResources().getDisplayMetrics().density);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            bitmaps[index] = bitmap;
        }
        return bitmaps[index];
    }
}
