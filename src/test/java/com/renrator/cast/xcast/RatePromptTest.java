/*
 * Tests when MainActivity shows the rate prompt and where the star dialog leads, with
 * Robolectric's paused main looper. Each test seeds counters in the default shared preferences,
 * AppPrefs or ConfigStore, builds MainActivity, and advances the looper clock by about 3 seconds.
 * It then compares ShadowDialog.getLatestDialog() with the dialog from before the wait, to tell
 * whether a new prompt appeared. rate() clicks "Yes", a star, and waits until the rate button
 * enables. Five stars lead to the store page; four stars lead through a checklist and a form to a
 * mail intent.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrarix.lib.R.id;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AppPrefs;
import unnamed.ConfigStore;
import unnamed.InstaPrefs;

/**
 * The rate prompt of the main screen: when showRateDialogIfNeeded finds it due, and where the
 * stars of com.dalrarix.lib.RateDialog lead.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Shared so that promptAfterResume can pause and resume the same screen and tearDown can
     * destroy it; it stays null if a test builds none.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void fiveStarsOpenTheStorePageAndTheAnsweredPromptDoesNotReturn() {
        prefs.edit().putInt("RateCastCount", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        // At 2.9 s no dialog has appeared; 100 ms later one has, so the prompt is posted between
        // 2.9 s and 3 s after start.
        wait(Duration.ofMillis(2900));
        assertSame(before, ShadowDialog.getLatestDialog());
        wait(Duration.ofMillis(100));

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.rate_enjoy_use, app.getString(R.string.app_name)), message(prompt));
        // Showing the prompt counts one showing and resets the cast counter to 0.
        assertEquals(1, prefs.getInt("showRateCount", 0));
        assertEquals(0, prefs.getInt("RateCastCount", -1));

        Dialog stars = rate(prompt, id.rate_star_5);
        // The first rate click opens a follow-up dialog, and its own rate button is what leads to
        // the store.
        stars.findViewById(id.btn_rate).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(id.btn_rate).performClick();
        idle();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("hasRated", false));

        // However many casts follow, the answered prompt does not come back.
        prefs.edit().putInt("RateCastCount", 5).commit();
        assertNull(promptAfterResume());
        assertEquals(1, prefs.getInt("showRateCount", 0));
    }

    @Test
    public void fourStarsLeadToTheFeedbackFormWhichIsMailed() {
        prefs.edit().putInt("RateCastCount", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Three seconds is past the prompt delay measured in the first test.
        wait(Duration.ofSeconds(3));

        Dialog stars = rate((AlertDialog) ShadowDialog.getLatestDialog(), id.rate_star_4);
        stars.findViewById(id.btn_rate).performClick();
        idle();
        // The dialog opened by the four-star rate click is a checklist; ticking option 3 and
        // submitting leads to the free-text form.
        Dialog checklist = ShadowDialog.getLatestDialog();
        ((CheckBox) checklist.findViewById(id.feedback_option_3)).setChecked(true);
        checklist.findViewById(id.btn_submit).performClick();
        idle();

        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.suggest_feedback_et)).setText("hard to find the TV");
        form.findViewById(R.id.submit_btn).performClick();
        idle();

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("hard to find the TV", mail.getStringExtra(Intent.EXTRA_TEXT));
        // This path records "isRated" in InstaPrefs, a separate store from the "hasRated" key in
        // the default preferences.
        assertTrue(InstaPrefs.getPrefs(app).getBoolean("isRated", false));
    }

    @Test
    public void promptIsDueByRateTypeCastsOrADayInTheApp() {
        // First start without casts: not due, and the day in the app starts counting.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        wait(Duration.ofSeconds(3));
        assertSame(before, ShadowDialog.getLatestDialog());
        // Starting with no casts stores a positive "stay_long" time to count the day from.
        assertTrue(AppPrefs.loadLong("stay_long", 0) > 0);

        // A day later it is due without any cast.
        AppPrefs.saveLong("stay_long", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        AlertDialog prompt = promptAfterResume();
        assertEquals(app.getString(R.string.rate_enjoy_use, app.getString(R.string.app_name)), message(prompt));
        prompt.dismiss();

        // The second prompt needs two casts.
        prefs.edit().putInt("RateCastCount", 1).commit();
        assertNull(promptAfterResume());

        // A rate type other than 1 and 2 turns the prompt off.
        ConfigStore.setExtendsData(app, "{\"rateType\":\"0\"}");
        prefs.edit().putInt("RateCastCount", 2).commit();
        assertNull(promptAfterResume());

        // Type 1 is the plain prompt, whose Rate opens the store page.
        ConfigStore.setExtendsData(app, "{\"rateType\":\"1\"}");
        prompt = promptAfterResume();
        assertEquals(app.getString(R.string.rate_desc), message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // Two showings: the day-based prompt and the type 1 prompt.
        assertEquals(2, prefs.getInt("showRateCount", 0));
    }

    /** Leaves and comes back to the main screen; the new dialog 3 s later, or null. */
    private AlertDialog promptAfterResume() {
        main.pause().resume();
        Dialog before = ShadowDialog.getLatestDialog();
        wait(Duration.ofSeconds(3));
        Dialog after = ShadowDialog.getLatestDialog();
        // An identical dialog object means no new dialog appeared during the wait.
        return after == before ? null : (AlertDialog) after;
    }

    /** "Yes!" on the prompt, then the given star; the star dialog once its rate button is on. */
    private Dialog rate(AlertDialog prompt, int star) {
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(star).performClick();
        // The rate button stays disabled right after the star tap and is enabled once 600 ms of
        // looper time have passed.
        assertFalse(stars.findViewById(id.btn_rate).isEnabled());
        wait(Duration.ofMillis(600));
        assertTrue(stars.findViewById(id.btn_rate).isEnabled());
        return stars;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(Duration duration) {
        // Advances the looper clock and runs every task due in that span, so delayed posts fire
        // with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
