/*
 * Saves and reads typed values in the application's default shared preferences rather than a named
 * file. Every method first checks that the application context exists. Without it a save does
 * nothing and a load returns the caller's default, so calls made before the context is set neither
 * fail nor write.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.renrator.cast.xcast.MyApplication;

public class DefaultPrefs {

    public static void saveInt(String key, int value) {

        if (MyApplication.getAppContext() == null) {
            return;
        }
        // Written with apply, so the disk write is queued and not awaited; the in-memory value
        // changes at once.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putInt(key, value).apply();
    }

    public static int loadInt(String key, int defaultValue) {

        if (MyApplication.getAppContext() == null) {
            return defaultValue;
        }

        // The default is also returned when this key has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getInt(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        if (MyApplication.getAppContext() == null) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {

        if (MyApplication.getAppContext() == null) {
            return defaultValue;
        }

        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        if (MyApplication.getAppContext() == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putLong(key, value).apply();
    }

    public static long loadLong(String key, long defaultValue) {
        if (MyApplication.getAppContext() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getLong(key, defaultValue);
    }

}
