/*
 * Holds constant tables set once in a static initializer: the display names of the supported
 * languages, the site address and four preset ids.
 */
package unnamed;

import android.os.Build;

public class AppConstants {
    public final static String[] LANGUAGE_NAMES;
    public final static String SITE_URL;
    public final static int[] PRESET_IDS;

    static {
        // Each name is written in its own language; the trailing comma adds no element, so the
        // array has 25 entries.
        LANGUAGE_NAMES = new String[]{"English", "Deutsch", "Español", "Français", "Português",
                "Русский", "日本語", "한국어", "简体中文", "繁體中文",
                "Indonesia", "Türkçe", "Filipino", "Italiano", "Bahasa Melayu",
                "Polski", "Română", "Svenska", "ไทย",
                "Українська", "Tiếng Việt",
                "Nederlands", "Dansk", "Slovenčina", "Čeština",};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        }

        SITE_URL = "https://homepage.example";
        PRESET_IDS = new int[]{0, 1, 2, 3};
    }
}
