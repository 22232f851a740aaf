package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap size checks and downscaling.
 */
public class DimenUtils {

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * Scales the bitmap down to the given width, keeping its aspect ratio; a bitmap that is not
     * wider is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // Returns the same instance when no scaling is needed, so callers cannot rely on getting a
        // copy.
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        // e.g. 2000x1000 scaled to width 500 gives 500x250; the height is at least 1 pixel.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
