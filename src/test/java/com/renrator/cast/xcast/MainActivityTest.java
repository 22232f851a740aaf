/*
 * Each test sets up MainActivity and idles the main looper so that fragment transactions and other
 * posted work run; shown reads the fragment held in the fragment container. select drives the
 * drawer's menu and marks checkable items as checked; assertOpens then pops the next started
 * intent from the activity's shadow. Without storage permissions the screen shown first is
 * HomeFragment, and with read and write storage granted it is VideoFragment.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import unnamed.AudioFolderFragment;
import unnamed.HomeFragment;
import unnamed.PhotoFragment;
import unnamed.VideoFragment;

/**
 * The start: MyApplication, then the launcher MainActivity with its toolbar, drawer and home
 * screen; each drawer item opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theAppStartsWithItsHomeScreenAndDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // The instance MyApplication keeps is the application Robolectric created, so the app's
        // own Application class ran.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertTrue(shown(main) instanceof HomeFragment);
        assertNotNull(main.getSupportActionBar());
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.video).isChecked());
        // android.R.id.home is the toolbar's home button; passing it as a selected menu item
        // stands for a tap on it.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's slide is stepped as drawing would step it.
        for (int frame = 0; frame < 60; frame++) {
            drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Permissions granted, the first screen is the video list rather than the home screen of
        // the first test.
        assertTrue(shown(main) instanceof VideoFragment);

        select(main, R.id.audio);
        assertTrue(shown(main) instanceof AudioFolderFragment);
        // A section also sets the toolbar title to its own name.
        assertEquals(main.getString(R.string.audio), main.getSupportActionBar().getTitle());
        select(main, R.id.image);
        assertTrue(shown(main) instanceof PhotoFragment);
        select(main, R.id.video);
        assertTrue(shown(main) instanceof VideoFragment);

        assertOpens(main, R.id.web_browser, WebBrowser.class);
        assertOpens(main, R.id.history, HistoryActivity.class);
        assertOpens(main, R.id.bookmarks, BookmarkActivity.class);
        assertOpens(main, R.id.recent_video, RecentVideoActivity.class);
        assertOpens(main, R.id.remove_ad, PremiumActivity.class);
        assertOpens(main, R.id.setting, SettingActivity.class);
        assertOpens(main, R.id.help, WebActivity.class);
    }

    private static void assertOpens(MainActivity main, int item, Class<? extends Activity> screen) {
        select(main, item);
        // getNextStartedActivity takes the intent off the queue, so each call reads only what its
        // own select started.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void select(MainActivity main, int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Runs the action of the item as a tap on it would, with no view touched; flag 0 asks for
        // no special handling.
        drawer.getMenu().performIdentifierAction(item, 0);
        // As the drawer does for a tapped section, it is marked as the one shown.
        if (drawer.getMenu().findItem(item).isCheckable()) {
            // Items that start another screen may not be checkable, and they are left unmarked.
            drawer.setCheckedItem(item);
        }
        idle();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
