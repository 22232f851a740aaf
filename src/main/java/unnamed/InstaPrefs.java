/*
 * Reads and writes an "isRated" flag and a language number in the private "instashot" preferences
 * file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class InstaPrefs {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("instashot", Context.MODE_PRIVATE);
    }

    /**
     * Package-private; the rating dialog callbacks in RateHelper set it.
     */
    static void setRated(Context context, boolean isRated) {
        getPrefs(context).edit().putBoolean("isRated", isRated).apply();
    }

    public static int getLanguage(Context context) {
        // -1 is returned when no language has been saved yet.
        return getPrefs(context).getInt("language", -1);
    }

    public static void setLanguage(Context context, int language) {
        getPrefs(context).edit().putInt("language", language).apply();
    }

}
