/*
 * Groups unrelated static helpers that share only a log tag. formatTime turns milliseconds into a
 * clock string. toLocale maps a stored language index onto a fixed locale table. openMarket tries
 * the store app, then the web store page. Keyboard, button-style, feedback-mail and quiet-close
 * helpers each wrap one platform call, with failures logged or swallowed rather than thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

/**
 * Small helpers: time formatting, the chosen UI locale, the store page, the soft keyboard,
 * feedback mail and quiet closing.
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    /**
     * Locales in the order of AppConstants.LANGUAGE_NAMES.
     */
    private static final Locale[] LOCALES = {
            Locale.ENGLISH, Locale.GERMAN, new Locale("es"), Locale.FRENCH, new Locale("pt"),
            new Locale("ru"), Locale.JAPANESE, Locale.KOREAN, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
            new Locale("in"), new Locale("tr"), new Locale("fil"), Locale.ITALIAN, new Locale("ms"),
            new Locale("pl"), new Locale("ro"), new Locale("sv"), new Locale("th"),
            new Locale("uk"), new Locale("vi"),
            new Locale("nl"), new Locale("da"), new Locale("sk"), new Locale("cs")};

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        // Integer division drops the milliseconds. For 3,725,999 ms: 3725 s gives 1 h, 62 % 60 = 2
        // min and 5 s, which prints "1:02:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        // Taken modulo 60 because whole hours are printed separately.
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device's default locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Under an hour, minutes are padded to two digits: 65,000 ms gives "01:05".
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * The locale for a language index (InstaPrefs); an unset or unknown index gives the system's.
     */
    public static Locale toLocale(Context context, int languageIndex) {
        // The table has 25 entries, so valid indexes are 0 to 24. A value of -1 or 25 falls
        // through. The context is not used.
        if (languageIndex >= 0 && languageIndex < LOCALES.length) {
            return LOCALES[languageIndex];
        }
        // System resources report the device's own locale, not one the app may have applied.
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Opens the store page of a package; referrer is appended to the query ("&referrer=...").
     */
    public static void openMarket(Context context, String packageName, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
        // NEW_TASK lets a non-Activity context start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles market: links, the same intent is retried with the web page of
            // the same package and query.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + referrer));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // If nothing opens the web link either, the failure is only logged.
                Log.w(TAG, "No app opens " + intent.getData());
            }
        }
    }

    public static void setKeyboardVisible(Activity activity, EditText editText, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding needs only the window token of the field, while showing needs the view
            // itself.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Gives a text view the activity theme's touch feedback.
     */
    public static void styleButton(TextView button, Activity activity) {
        if (button == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // With references resolved, value.resourceId is the theme's feedback drawable. If the
        // theme lacks the attribute, the background stays as it was.
        if (activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            button.setBackgroundResource(value.resourceId);
        }
    }

    /**
     * Opens a mail app with the feedback text; extraInfo, when given, follows the text.
     */
    public static void sendFeedback(Activity activity, String body, String extraInfo, String subject) {
        // A null extraInfo sends the body alone. Otherwise a blank line separates the body from
        // the extra info.
        String text = extraInfo == null ? body : body + "\n\n" + extraInfo;
        // SENDTO with a bare "mailto:" lets only mail apps answer and leaves the recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No mail app for feedback");
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted. Only IOException is swallowed, so other exceptions still propagate.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
