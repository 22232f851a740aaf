/*
 * Reads the Wi-Fi connection state and this device's Wi-Fi IPv4 address, and can switch Wi-Fi on.
 * Each method gets the WifiManager from the application context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    public static String getIpAddress(Context context) {
        WifiManager mWifiManager;
        try {
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            // The connection's address is an int with the first octet in its low byte, which
            // formatIp turns into dotted form.
            return formatIp(info.getIpAddress());
        }
        // Null when the manager gives no connection info.
        return null;
    }

    public static boolean isWifiAvailable(Context context) {
        if (!context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return false;
        }
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // "Available" means the feature exists, Wi-Fi is on and connection info is non-null; it
        // does not check that a network is joined.
        if (mWifiManager == null || !mWifiManager.isWifiEnabled() || mWifiManager.getConnectionInfo() == null) {
            return false;
        }
        return true;
    }

    public static WifiInfo getWifiInfo(Context context) {
        // Null on devices without Wi-Fi hardware.
        if (!context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return null;
        }
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.getConnectionInfo();
    }

    private static String formatIp(final int ip) {
        return String.valueOf(ip & 0xFF) + '.' +
                ((ip >> 8) & 0xFF) + '.' +
                ((ip >> 16) & 0xFF) + '.' +
                ((ip >> 24 ) & 0xFF);
    }

    public static void enableWifi(Context context) {
        if (context == null) {
            return;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Does nothing when Wi-Fi is already on. Failures from setWifiEnabled are printed and
        // ignored.
        if (manager.isWifiEnabled()) {
            return;
        }
        try {
            manager.setWifiEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
