/*
 * Shows the rating dialog and records the user's choice, and tells whether the device locale is
 * Indonesian. Every callback except dismissal marks the app rated in InstaPrefs, and every
 * callback logs an analytics event under "Rate". A Google rating also sets "hasRated" in the
 * default preferences. Both feedback paths open an editable feedback dialog with empty text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renrator.cast.xcast.MyApplication;
import com.dalrarix.lib.RateDialog;

import java.util.Locale;

public class RateHelper {

    public static void showRateDialog(final Activity activity) {
        RateDialog rateDialog = new RateDialog();
        rateDialog.showRateDialog(activity, new RateCallback() {
            @Override
            public void onRateOnGoogle() {
                InstaPrefs.setRated(activity, true);
                Analytics.logEvent("Rate", "rateUs", "");
                // "hasRated" lives in the default preferences, apart from the "isRated" flag in
                // the "instashot" file, so code reading either key sees the rating.
                PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putBoolean("hasRated", true).apply();
            }

            @Override
            public void onFeedbackSent() {

                InstaPrefs.setRated(activity, true);
                Analytics.logEvent("Rate", "haveSendFeedback", "");
                DialogHelper.showEditableFeedbackDialog(activity, "", null);
            }

            @Override
            public void onFeedbackSkipped() {
                InstaPrefs.setRated(activity, true);
                Analytics.logEvent("Rate", "manualFeedback", "");
                DialogHelper.showEditableFeedbackDialog(activity, "", null);
            }

            @Override
            public void onDismissed() {
                // Dismissing leaves both rated flags untouched, so the app is not recorded as
                // rated.
                Analytics.logEvent("Rate", "cancelDialog", "");
            }
        });
    }

    public static boolean isIndonesian(Context context) {
        // The JVM default locale is checked first; the resource configuration's locale is only a
        // second chance.
        if (matchesIndonesian(Locale.getDefault())) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            return matchesIndonesian(configuration.locale);
        }
        return false;
    }

    private static boolean matchesIndonesian(Locale locale) {
        if (null != locale) {
            try {
                String currentCountry = locale.getCountry();
                String currentLanguage = locale.getLanguage();
                if (!TextUtils.isEmpty(currentCountry)
                        && currentCountry.equalsIgnoreCase("ID")) {
                    return true;
                }
                if (!android.text.TextUtils.isEmpty(currentLanguage)
                        && currentLanguage.toLowerCase().startsWith("in")) { // in_ID,
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
