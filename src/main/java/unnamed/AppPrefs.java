/*
 * Stores and reads int, boolean, long and String values in one private preferences file named
 * "xcast_pref_info", reached through the application context. Each save opens a new editor, writes
 * one key and calls apply, so the write is queued to disk and not awaited.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrator.cast.xcast.MyApplication;

public class AppPrefs {

    public static void saveInt(String key, int value) {
        // apply updates the in-memory values at once, so a load right after this save already sees
        // the new value.
        getEditor().putInt(key, value).apply();
    }

    public static int loadInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static long loadLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }
    public static void saveLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }
    public static void saveString(String key, String value) {
        getEditor().putString(key, value).apply();
    }
    public static String loadString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * The file is looked up by name on every call. A load returns the caller's default when the
     * key is absent.
     */
    private static SharedPreferences getPrefs() {
        return MyApplication.getAppContext().getSharedPreferences("xcast_pref_info", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

}
