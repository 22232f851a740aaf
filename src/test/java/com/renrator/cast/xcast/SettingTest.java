/*
 * Tests that the settings screen's choices take effect elsewhere in the app. choose() clicks a
 * setting's row, takes the latest AlertDialog, clicks a list position and idles. The language test
 * picks position 1, then attaches a fresh base context to a new MyApplication, as at the next
 * start, and expects German. The seek test picks position 3 (30 s). It plays a file through
 * ControlActivity on a TV found by discovery and expects one forward tap to add 30,000 ms to the
 * TV's position. Its finally block resets the player manager, queue and discovery property, which
 * last for the whole process.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import unnamed.InstaPrefs;
import unnamed.MediaFile;
import unnamed.PlaylistQueue;

/**
 * The settings screen: the language it stores is the one the app starts in, and the seek step it
 * stores is the one the players skip by.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Application app;
    /**
     * Rebuilt before each test, so every test starts on a fresh settings screen.
     */
    private SettingActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void languageChosenInSettingsIsAppliedOnTheNextStart() {
        // Position 1 of the language list is stored as language 1 and shown as "Deutsch".
        choose(R.id.language, 1);

        assertEquals(1, InstaPrefs.getLanguage(app));
        assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.language_value)).getText().toString());
        // The next start: Android attaches a fresh base context to a new application object.
        Context base = app.getBaseContext().createConfigurationContext(new Configuration(app.getResources().getConfiguration()));
        MyApplication next = new MyApplication();
        next.attachBaseContext(base);
        assertEquals(Locale.GERMAN, next.getLocale());
        // attachBaseContext changes the given context's own configuration, not only the locale
        // MyApplication reports.
        assertEquals(Locale.GERMAN, base.getResources().getConfiguration().locale);
    }

    @Test
    public void seekStepChosenIsThePlayersSkip() throws Exception {
        // Position 3 of the interval list is 30 seconds, shown through the "seconds" string with
        // 30.
        choose(R.id.forward_interval, 3);
        assertEquals(app.getString(R.string.seconds, 30), ((TextView) settings.findViewById(R.id.forward_interval_value)).getText().toString());

        // A stand-in TV on the network plays a video from the player screen (the app may run in
        // the background, so the player shows no battery guide).
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The previous value is kept so finally can restore it or clear it if it was unset.
        String previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Kitchen:Chromecast");
        try {
            DiscoveryManager.getInstance().start();
            // The property names a single TV, so the first available device is the Kitchen one.
            ConnectableDevice device = DiscoveryManager.getInstance().getAvailableDevices().iterator().next();
            device.connect();
            idle();
            MediaPlayerManager.getInstance().setDevice(device);
            // Each idle lets connection and device callbacks run before the next step depends on
            // them.
            idle();
            TvPlayer tv = (TvPlayer) device.getCapability(MediaPlayer.class);
            File file = new File(app.getFilesDir(), "trip.mp4");
            // 1000 zero bytes give the player a file that exists and has content.
            Files.write(file.toPath(), new byte[1000]);
            MediaFile video = new MediaFile();
            video.setFilePath(file.getAbsolutePath());
            video.setTitle("trip");
            // 120,000 ms is two minutes, so a 30 s skip from the starting position stays within
            // the video.
            video.setDuration(120000);
            PlaylistQueue.getInstance().clearItems();
            // The queue is cleared first, so the video is its only item.
            PlaylistQueue.getInstance().add(video);
            ActivityController<ControlActivity> player = Robolectric.buildActivity(ControlActivity.class,
                    new Intent(app, ControlActivity.class).putExtra("data", video)).setup();
            idle();

            long before = tv.getCurrentPosition();
            player.get().findViewById(R.id.forward).performClick();
            idle();

            // Position before + 30 s × 1000 = before + 30,000 ms, which is the chosen step and not
            // some other default.
            assertEquals(before + 30000, tv.getCurrentPosition());
            // Destroyed inside try; if an assertion fails, finally still resets the shared state.
            player.pause().stop().destroy();
        } finally {
            // The player manager and the queue are process-wide.
            MediaPlayerManager.getInstance().setMedia(null);
            MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
            MediaPlayerManager.getInstance().setDevice(null);
            PlaylistQueue.getInstance().clearItems();
            if (previousTvs == null) {
                System.clearProperty(DiscoveryManager.TVS_PROPERTY);
            } else {
                System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
            }
        }
    }

    /**
     * Opens a setting's choice dialog from its row and picks the item at the given position.
     */
    private void choose(int rowId, int position) {
        settings.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The position also serves as the item id, and no view is passed.
        list.performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
