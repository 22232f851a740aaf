package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Knows the settings screens of this phone's maker that let an app keep running in the
 * background.
 */
public class PermissionManager {

    /** Auto-start screens: maker (Build.MANUFACTURER in lower case), package, activity. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    /** The maker's auto-start screen, or null when this maker has none known. */
    public PermissionItem getGeneralPermission(Context context) {
        String maker = maker();
        for (String[] screen : AUTO_START_SCREENS) {
            if (screen[0].equals(maker)) {
                return item(maker, new Intent().setComponent(new ComponentName(screen[1], screen[2])), false);
            }
        }
        return null;
    }

    /** The maker's own "display over other apps" screen, or null where the system one applies. */
    public PermissionItem getOverlayPermission(Context context) {
        String maker = maker();
        if ("xiaomi".equals(maker)) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
                    .putExtra("extra_pkgname", context.getPackageName());
            return item(maker, intent, false);
        }
        return null;
    }

    /** The system battery optimisation list (Android M and up), or null below M. */
    public PermissionItem getSecondaryPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return item(null, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), true);
    }

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    private static PermissionItem item(String vendorName, Intent intent, boolean directOpen) {
        PermissionItem item = new PermissionItem();
        item.vendorName = vendorName;
        item.intent = intent;
        item.directOpen = directOpen;
        return item;
    }
}
