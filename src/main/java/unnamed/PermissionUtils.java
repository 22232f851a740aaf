package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    /**
     * True when the app holds the given runtime permission (always true below Android M, where
     * permissions are granted at install).
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not held.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
