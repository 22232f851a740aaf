/*
 * Builds a no-WiFi alert in its constructor whose Connect button dismisses it and opens WiFi
 * settings. The settings screen is first requested by explicit component, falling back to the
 * generic WiFi settings action if that start throws. buildDialog leaves dialog null when the
 * activity is already gone, and openWifiSettings does nothing in that case. isVpnConnected works
 * on its own and treats an active tun0 or ppp0 interface as a VPN.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.renrator.cast.xcast.R;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Holds the activity weakly, and drops its dialog on releaseActivity, so a retained prompt does not
 * keep a destroyed activity alive.
 */
public class WifiPrompt {
    /**
     * Null when the activity was gone at construction or after releaseActivity.
     */
    private AlertDialog dialog;
    private WeakReference<Activity> activityRef;

    public WifiPrompt(Activity activity) {
        activityRef = new WeakReference<>(activity);
        buildDialog();
    }

    private void buildDialog() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.no_wifi_title)
                .setMessage(R.string.no_wifi_tips)
                .setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWifiSettings();
                    }
                })
                .create();
    }

    public void openWifiSettings() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Targets the settings app's WiFi screen directly; if that start throws, the catch opens
        // Settings.ACTION_WIFI_SETTINGS instead.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Returns true for the first interface that is up, has at least one address and is named tun0
     * or ppp0; any error while listing interfaces gives false.
     */
    public boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tunnel
                    // device does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void releaseActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
        // The dialog holds the activity as its context.
        dialog = null;
    }
}
