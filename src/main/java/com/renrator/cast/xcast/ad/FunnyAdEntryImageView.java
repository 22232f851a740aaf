/*
 * Holds the icon state that FunnyAdHelper binds to an entry view, and builds the round ad icon it
 * shows. makeRoundIcon returns a new 60dp square bitmap with the source scaled into a 48dp circle
 * near its top and the ad_entry_bg drawable drawn last. It returns null when the source is missing
 * or recycled, or when memory runs out.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import unnamed.DisplayUtils;

public class FunnyAdEntryImageView extends AppCompatImageView {

    /**
     * Set by FunnyAdHelper; a bean with a bitmap marks an ad icon this view owns, one with a
     * resource id marks a default entry.
     */
    private FunnyAdHelper.EntryBean entryBean;
    /**
     * When true, FunnyAdHelper.bindEntry shows a default entry and registers no listener for ad
     * bitmaps.
     */
    private boolean forbiddenOutShowIcon;
    private boolean blackStyle;

    public FunnyAdEntryImageView(Context context) {
        super(context);
    }

    public FunnyAdEntryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunnyAdEntryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEntryBean(FunnyAdHelper.EntryBean entryBean, boolean blackStyle) {
        this.entryBean = entryBean;
        this.blackStyle = blackStyle;
    }

    public FunnyAdHelper.EntryBean getEntryBean() {
        return entryBean;
    }

    public void setForbiddenOutShowIcon(boolean forbiddenOutShowIcon) {
        this.forbiddenOutShowIcon = forbiddenOutShowIcon;
    }

    public boolean isForbiddenOutShowIcon() {
        return forbiddenOutShowIcon;
    }

    /**
     * The input bitmap is neither recycled nor kept; the returned bitmap belongs to the caller.
     */
    public static Bitmap makeRoundIcon(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap result = null, scaledBitmap;
        final int size = DisplayUtils.dpToPx(MyApplication.getAppContext(), 48);
        final int boxSize = DisplayUtils.dpToPx(MyApplication.getAppContext(), 60);
        final int sizeSpace = DisplayUtils.dpToPx(MyApplication.getAppContext(), 3);
        try {
            // Scaling to a 48dp square ignores the source aspect ratio and uses no filtering.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
            result = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // round mask
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xffffffff);
            // The circle has a 48dp diameter, is centered horizontally and spans 3dp to 51dp from
            // the top, leaving 9dp below it in the 60dp box.
            canvas.drawCircle(boxSize / 2.0f, size / 2.0f + sizeSpace, size / 2.0f, paint);

            // drawing `bitmap` within the round shape
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            // SRC_ATOP keeps the icon only where the circle was painted; the offset of (60-48)/2 =
            // 6dp across and 3dp down lines it up with the circle.
            canvas.drawBitmap(scaledBitmap, (boxSize - size) / 2.0f, sizeSpace, paint);

            // release the scaled copy; a bitmap already 48dp square comes back as the caller's own
            if (scaledBitmap != bitmap) {
                if (!scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
            }

            // drawing background layer
            Resources resources = MyApplication.getAppContext().getResources();
            Bitmap decodedBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.ad_entry_bg);
            if (decodedBitmap != null) {
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                // Drawn after the icon with normal blending, so it lies over the masked icon,
                // anchored at the top-left corner.
                canvas.drawBitmap(decodedBitmap, 0, 0, bgPaint);

                if (result != decodedBitmap) {
                    if (!decodedBitmap.isRecycled()) {
                        decodedBitmap.recycle();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Out of memory yields null, which FunnyAdHelper.applyBitmap treats as no ad icon and
            // answers with a default entry.
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
