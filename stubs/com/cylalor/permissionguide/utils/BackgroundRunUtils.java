// Stand-in for the permission guide library: its check of whether the app may keep running in the
// background.
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Background-running check.
 */
public class BackgroundRunUtils {

    /**
     * True when the system does not restrict the app in the background: always below Android M,
     * and from M on when the app is exempt from battery optimisation.
     */
    public static boolean canRunInBackground(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
