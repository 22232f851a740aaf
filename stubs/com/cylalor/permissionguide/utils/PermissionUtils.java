// Stand-in for the permission guide library: the lookups of the permission items of this device.
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.PermissionItem;
import unnamed.PermissionManager;

/**
 * Finds the permission manager and the system permission items of the device.
 */
public class PermissionUtils {

    /** The manager of this device's vendor permission items. */
    public static PermissionManager getManager(Context context) {
        return new PermissionManager();
    }

    /**
     * The system "display over other apps" permission (Android M and up), opened directly from
     * the system settings.
     */
    public static PermissionItem getSystemOverlayPermission(Context context) {
        PermissionItem item = new PermissionItem();
        item.directOpen = true;
        item.intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        return item;
    }

    /** True when the device's manager has a secondary permission item. */
    public static boolean supportsSecondaryPermission(Context context) {
        return getManager(context).getSecondaryPermission(context) != null;
    }
}
