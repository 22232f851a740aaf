/*
 * Records analytics locally through Android's log. Nearly every entry point chains into
 * logEvent(String), which writes one info line "event …", and multi-part overloads first join
 * their parts with "/". For example, ("media", "play", "x") logs "event media/play/x". Screens go
 * to logScreen as "screen …", and errors go to trackError at error level. The static methods need
 * no instance. The shared instance exists only for the two instance methods, which ignore their
 * Context.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * App analytics: events, screens and errors are recorded locally through Android's log; nothing
 * is sent anywhere. The method names are the ones the callers use.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Shared instance returned by getInstance. It is needed only by the instance methods
     * trackEvent(Context, …) and trackError.
     */
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /**
     * Records one event; returns true once it is recorded.
     */
    public static boolean logEvent(String event) {
        Log.i(TAG, "event " + event);
        // Always true. The log call's result is not checked.
        return true;
    }

    public static boolean trackEvent(String event) {
        return logEvent(event);
    }

    public static void logEvent(String category, String action) {
        logEvent(category + "/" + action);
    }

    public static void logEvent(String category, String action, String label) {
        // A null or empty label adds nothing: ("a", "b", "") gives "a/b", while ("a", "b", "c")
        // gives "a/b/c".
        logEvent(category + "/" + action + (TextUtils.isEmpty(label) ? "" : "/" + label));
    }

    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        // The flag becomes part of the label: label "x" with true gives "a/b/x (non-interaction)".
        logEvent(category, action, label + (nonInteraction ? " (non-interaction)" : ""));
    }

    public static void event(String category, String action, String label) {
        logEvent(category, action, label);
    }

    public static void sendEvent(String category, String action) {
        logEvent(category, action);
    }

    public static void sendLabeledEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }

    public static void logAction(String category, String action) {
        logEvent(category, action);
    }

    public static void logStatus(String category, String status, boolean value) {
        // The boolean is logged as a third part, for example "player/connected/true".
        logEvent(category, status, String.valueOf(value));
    }

    public static void logScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void trackScreen(String screen) {
        logScreen(screen);
    }

    public void trackEvent(Context context, String category, String action, String label, Long value) {
        // The value is appended to the label after a "/": label "x" with value 5 gives "a/b/x/5",
        // and a null value adds nothing.
        logEvent(category, action, label + (value == null ? "" : "/" + value));
    }

    public void trackError(Context context, String where, Exception e, boolean fatal) {
        // Passing the exception makes Log.e include its stack trace.
        Log.e(TAG, "error " + where + (fatal ? " (fatal)" : ""), e);
    }
}
