/*
 * Starts a service directly when the app's process is in the foreground or the release is older
 * than Android 8.0, where background starts are allowed. Otherwise it checks every 200 ms and
 * starts the service once the app comes to the foreground, with no limit on how long it waits.
 */
package com.renrator.cast.xcast.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ServiceStarter {

    private Handler handler = new Handler(Looper.getMainLooper());

    public void startServiceSafely(final Context context, final Intent service) {
        if (context == null || service == null) {
            return;
        }
        if (isAppInForeground(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(service);
        } else {
            // The handler is shared, so a new waiting request cancels the previous one and only
            // the latest intent is started.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacksAndMessages(null);
                    if (isAppInForeground(context)) {
                        context.startService(service);
                    } else {
                        handler.postDelayed(this, 200);
                    }
                }
            }, 200);
        }
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            // Only the first entry of the running-process list is checked; importance values at or
            // below IMPORTANCE_FOREGROUND count as foreground.
            if (processes.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
