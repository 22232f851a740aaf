/*
 * Converts dp to pixels and reads screen and status bar sizes from the context's resources and
 * window manager; each method is a stateless lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen sizes and dp-to-pixel conversion.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values: 3 dp at
        // density 1.5 gives 4.5, plus 0.5 is 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display in pixels, including the system bars.
     */
    public static Point getRealSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Unlike widthPixels and heightPixels above, this fills the point with the full display
        // size.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Resources resources) {
        // The system's own status_bar_height dimension is looked up by name; an id of 0 means it
        // was not found, and 0 is returned then.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context.getResources());
    }
}
