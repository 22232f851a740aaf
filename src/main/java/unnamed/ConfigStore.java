package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored remote ad config and the ad state kept with it, in the "ad_config" preferences.
 */
public class ConfigStore {

    private static SharedPreferences prefs(Context context) {
        // Every call opens the same private file; apply() makes values readable at once and writes
        // them to disk later.
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static void setAdPlacement(Context context, String placement) {
        prefs(context).edit().putString("ad_placement", placement).apply();
    }

    public static void setAccessKey(Context context, String key) {
        prefs(context).edit().putString("access_key", key).apply();
    }

    /**
     * 0 until the first fetch, so a first start fetches at once.
     */
    public static long getNextUpdateTime(Context context) {
        return prefs(context).getLong("next_update_time", 0);
    }

    /**
     * The next fetch is due one update interval (in hours) from now.
     */
    public static void markUpdated(Context context) {
        // e.g. the default 5 hours gives 5 * 3600 * 1000 = 18,000,000 ms; the 1000L makes the last
        // product a long.
        long interval = prefs(context).getInt("update_interval", 5) * 60 * 60 * 1000L;
        prefs(context).edit().putLong("next_update_time", System.currentTimeMillis() + interval).apply();
    }

    public static int getVersion(Context context) {
        // 0 until setVersion has stored one.
        return prefs(context).getInt("version", 0);
    }

    public static void setVersion(Context context, int version) {
        prefs(context).edit().putInt("version", version).apply();
    }

    public static void setUpdateInterval(Context context, int hours) {
        prefs(context).edit().putInt("update_interval", hours).apply();
    }

    /**
     * JSON array of the self-promotion apps ("" when none was fetched).
     */
    public static String getSelfAds(Context context) {
        return prefs(context).getString("self_ads", "");
    }

    public static void setSelfAds(Context context, String json) {
        prefs(context).edit().putString("self_ads", json).apply();
    }

    /**
     * Stores the config's extra settings, read back as a JSON object by getConfigJson.
     */
    public static void setExtendsData(Context context, String json) {
        prefs(context).edit().putString("extends_data", json).apply();
    }

    public static String getConfigJson(Context context) {
        // Returns "" until setExtendsData has run.
        return prefs(context).getString("extends_data", "");
    }

    public static String getCacheDirPath(Context context) {
        // Builds the path only; the folder is not created here.
        return context.getCacheDir().getAbsolutePath() + "/ad_cache";
    }

    public static boolean isAdClicked(Context context, String packageName, int type) {
        // One flag per type and package, e.g. type 2 and "com.example.app" give
        // "clicked_2_com.example.app"; nothing here clears it.
        return prefs(context).getBoolean("clicked_" + type + "_" + packageName, false);
    }

    public static void markAdClicked(Context context, String packageName, int type) {
        prefs(context).edit().putBoolean("clicked_" + type + "_" + packageName, true).apply();
    }
}
