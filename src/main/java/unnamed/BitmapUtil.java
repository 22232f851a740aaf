package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: draws a drawable into a bitmap of a given size, scales a bitmap.
 */
public class BitmapUtil {

    public static Bitmap scaleDrawable(Drawable drawable, Size size) {
        // The drawable is stretched to the full size; ARGB_8888 uses 4 bytes a pixel, e.g. 100x100
        // takes 40,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size.width, size.height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A new bitmap scaled by the given factors on each axis.
     */
    public static Bitmap scale(Bitmap bitmap, float scaleX, float scaleY) {
        // Sizes are rounded, e.g. 101 px at 0.5 gives 51; factors must keep both sizes at least 1.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleX),
                Math.round(bitmap.getHeight() * scaleY), true);
    }

    /**
     * A width and height in pixels.
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
