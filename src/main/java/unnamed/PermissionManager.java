package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Knows the settings screens of this phone's maker that let an app keep running in the
 * background. The one maker known is Samsung, whose guide pages the library lays out
 * (pg_samsung_guide_viewpager_item_container).
 */
public class PermissionManager {

    /** The maker's auto-start screen, or null when this maker has none known. */
    public PermissionItem getGeneralPermission(Context context) {
        // The maker name is compared case-insensitively, and every other maker gets null.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return null;
        }
        Intent intent = new Intent().setComponent(new ComponentName("com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity"));
        // directOpen is false, so this screen goes through the step guide.
        return item("samsung", intent, false);
    }

    /** The maker's own "display over other apps" screen: none known, the system one applies. */
    public PermissionItem getOverlayPermission(Context context) {
        // Always null, so the guide never has an overlay step.
        return null;
    }

    /** The system battery optimisation list (Android M and up), or null below M. */
    public PermissionItem getSecondaryPermission(Context context) {
        // The battery optimisation settings action exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        // directOpen is true, so this screen can be opened without the guide.
        return item(null, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), true);
    }

    private static PermissionItem item(String vendorName, Intent intent, boolean directOpen) {
        PermissionItem item = new PermissionItem();
        item.vendorName = vendorName;
        item.intent = intent;
        item.directOpen = directOpen;
        return item;
    }
}
