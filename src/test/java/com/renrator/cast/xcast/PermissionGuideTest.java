/*
 * Tests of the permission guide on ControlActivity. setUp pauses the choreographer, so frames and
 * the guide's animation advance only as idle moves the clock. openPlayer stores the controller
 * that tearDown destroys, so every test must call it. Dialogs are found through
 * ShadowDialog.getLatestDialog, the guide's steps are read from the views its pager holds, and
 * settings screens are checked as intents started on the application.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylalor.permissionguide.PermissionGuide;
import com.renrator.cast.xcast.view.GuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.InstaPrefs;
import unnamed.PermissionGuideConfig;

/**
 * The background-permission guide of the player screen: its warning icon, the steps the guide
 * lists and the settings screen each step opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    private Application app;
    /**
     * Set only by openPlayer; tearDown uses it.
     */
    private ActivityController<ControlActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frames come at the pace of the clock, as on a phone, so the pulse of the guide over the
        // warning icon (one step a frame) does not run without end while the test idles.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void warningIconOpensTheGuideWhoseStepOpensTheBatterySettings() {
        ControlActivity player = openPlayer();
        // The warning is an item on the player's toolbar menu, and its action view is what gets
        // tapped.
        MenuItem warning = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.warning);
        assertTrue(warning.isVisible());

        // A new user first sees the pulsing guide over the icon; a tap on it puts it away.
        GuideView pulse = guideView(player);
        pulse.performClick();
        // getBoolean defaults to true, so the check fails if the tap stored nothing under
        // "new_user".
        assertFalse(InstaPrefs.getPrefs(app).getBoolean("new_user", true));
        // With no parent, the guide has been removed from the window.
        assertNull(pulse.getParent());

        warning.getActionView().performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pg_guide_pager);
        List<String> steps = steps(pager);
        // Two steps here: the overlay permission and the battery optimisation. Each step's text is
        // its number, a space, then its tip, as steps builds it.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(steps.contains("1 " + app.getString(R.string.pg_step_overlay, "XCast")));
        assertTrue(steps.contains("2 " + app.getString(R.string.pg_step_battery, "XCast")));

        // The open button acts on the page shown, so moving to page 1 makes it open the battery
        // settings.
        pager.setCurrentItem(1);
        guide.findViewById(R.id.pg_guide_open).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        pager.setCurrentItem(0);
        guide.findViewById(R.id.pg_guide_open).performClick();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay screen is opened for this app alone, with the data "package:" followed by
        // the package name.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }

    @Test
    public void onAPhoneOfAKnownMakerTheFirstStepOpensItsAutoStartScreenOrElseTheAppSettings() {
        ControlActivity player = openPlayer();
        // The player's own guide (a process-wide one) has read this phone already; a guide set up
        // on the Samsung phone reads it anew.
        ShadowBuild.setManufacturer("samsung");
        PermissionGuide permissionGuide = new PermissionGuide();
        permissionGuide.init(player, new PermissionGuideConfig());
        permissionGuide.openGuide(player, false, true, false, true);
        idle();

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pg_guide_pager);
        // Three steps on this phone instead of two; the auto-start step is numbered first.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(steps(pager).contains("1 " + app.getString(R.string.pg_step_auto_start, "XCast")));
        // The pager still shows page 0, the auto-start step.
        guide.findViewById(R.id.pg_guide_open).performClick();
        assertEquals(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // A phone without that screen gets the app's own page of the system settings.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.AppInfo";
        // Makes the app details intent resolve to a settings activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        // With checking on, a start fails for any intent that nothing resolves, so the Samsung
        // screen registered nowhere can no longer open and the guide must fall back to the details
        // intent.
        shadowOf(app).checkActivities(true);
        guide.findViewById(R.id.pg_guide_open).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The fallback opens the same page that was registered, for this app's package.
        assertEquals(details.getData(), opened.getData());
    }

    @Test
    public void aGuideWithASubtitleAndNoTitleDrawsIt() {
        ControlActivity player = openPlayer();
        GuideView guide = new GuideView(player);
        ((FrameLayout) player.getWindow().getDecorView()).addView(guide);
        guide.setTarget(player.findViewById(R.id.toolbar));
        guide.setSubtitle(app.getString(R.string.battery_opti_msg_short));
        guide.show();
        // The guide has to be laid out before it is drawn: a bitmap of zero width or height cannot
        // be created.
        idle();
        // The test passes if drawing with only a subtitle set throws nothing.
        guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private ControlActivity openPlayer() {
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        idle();
        return screen.get();
    }

    private static GuideView guideView(ControlActivity player) {
        // Searches the decor view's direct children and returns the first GuideView found.
        ViewGroup decor = (ViewGroup) player.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        throw new AssertionError("no guide over the warning icon");
    }

    /** "number tip" of each page the pager holds. */
    private static List<String> steps(ViewPager pager) {
        List<String> steps = new ArrayList<>();
        // The pager's children are only the pages it has built views for, in child order rather
        // than page order, so the tests look steps up with contains.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            steps.add(((TextView) page.findViewById(R.id.viewpager_item_step)).getText() + " "
                    + ((TextView) page.findViewById(R.id.viewpager_item_tip)).getText());
        }
        return steps;
    }

    /**
     * Runs what is due, then a few frames, one each time the clock moves on: in those a new window
     * is laid out.
     */
    private static void idle() {
        // Three frames, each one frame delay apart; with the choreographer paused, a frame runs
        // only when the clock moves this far.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }
}
