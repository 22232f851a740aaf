/*
 * Guesses whether the system's default notification text is light, so callers can pick matching
 * colours. It builds an empty notification and inflates its content layout. It then takes the
 * title's text colour, or failing that a colour found by walking the view tree. That colour is
 * compared with black by RGB distance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

public class NotificationColorUtils {

    /**
     * 获得当前notification text color 是白色相关的, 如果不是则是黑色
     */
    public static boolean isNotificationTextLight(Context context) {
        // From Android N on the answer is always false, and nothing is built or inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }
        try {
            int currentTextColor = getNotificationTextColor(context);
            // A colour far from black counts as light. Any exception while building or inflating
            // also gives false.
            return !isColorSimilar(Color.BLACK, currentTextColor);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getNotificationTextColor(Context context) {
        // The builder is given no content, so this is the layout of a plain default notification.
        int customContentLayoutId = new NotificationCompat.Builder(context).build().contentView.getLayoutId();
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(customContentLayoutId, null, false);
        if (view.findViewById(android.R.id.title) != null) {
            return ((TextView) view.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {
            return findTextColor(view);
        }
    }

    private static boolean isColorSimilar(int color1, int color2) {
        // Alpha is forced to full on both colours so only red, green and blue affect the distance.
        int fillBaseColorA = 0xFF000000 | color1;
        int fillColorA = 0xFF000000 | color2;
        int redDiff = Color.red(fillBaseColorA) - Color.red(fillColorA);
        int greenDiff = Color.green(fillBaseColorA) - Color.green(fillColorA);
        int blueDiff = Color.blue(fillBaseColorA) - Color.blue(fillColorA);
        double distance = Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff);
        // The largest possible distance is about 441.7 (black to white), so white is not similar
        // to black. Gray (100,100,100) is 173.2 away, so it counts as similar.
        return distance < 180;
    }

    private static int findTextColor(ViewGroup view) {
        LinkedList<ViewGroup> viewGroups = new LinkedList<>();
        viewGroups.add(view);
        int textColor = 0;
        // Breadth-first walk where child groups join the queue. Each TextView that is not pure
        // white overwrites the result, so the last one reached wins; 0 is returned when none is
        // found.
        while (viewGroups.size() > 0) {
            ViewGroup current = viewGroups.getFirst();
            for (int i = 0; i < current.getChildCount(); i++) {
                if (current.getChildAt(i) instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) current.getChildAt(i));
                } else if (current.getChildAt(i) instanceof TextView) {
                    if (((TextView) current.getChildAt(i)).getCurrentTextColor() != Color.WHITE)
                        textColor = ((TextView) current.getChildAt(i)).getCurrentTextColor();
                }
            }
            viewGroups.remove(current);
        }
        return textColor;
    }

}
