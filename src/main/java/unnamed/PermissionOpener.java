package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens the settings screen of a permission item.
 */
public class PermissionOpener {
    private static final String TAG = "PermissionOpener";

    /**
     * Starts the item's screen; when this phone has no such screen, the app's own system settings
     * page opens instead.
     */
    public void open(Context context, PermissionItem item) {
        try {
            // A copy of the item's intent is started, so adding the task flag never changes
            // item.intent itself.
            context.startActivity(withTaskFlag(context, new Intent(item.intent)));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "Cannot open " + item.intent, e);
            // Reached only when the item's screen can't be started; the app's details page is the
            // fallback, and if that is missing too the tap is just logged.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            try {
                context.startActivity(withTaskFlag(context, details));
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "No app settings screen", e2);
            }
        }
    }

    private static Intent withTaskFlag(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
