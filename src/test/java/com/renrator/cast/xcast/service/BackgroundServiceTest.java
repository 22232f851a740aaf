/*
 * Tests the casting service and its notification under Robolectric, against a connected TV device.
 * Each test fills the process-wide playlist queue with three small video files, starts
 * BackgroundService the way the app does, and casts an item through the MediaPlayerManager
 * singleton. It then moves the main looper's clock with idle or idleFor and reads the TV's play
 * state, the URL it was given and the foreground notification. Position polls, the advance at an
 * item's end and notification updates happen only while these helpers run the looper. setUp and
 * tearDown reset the queue and the player manager because both outlive each test.
 */
package com.renrator.cast.xcast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.LocalControlReceiver;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaItemProxy;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayCallback;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.player.StreamProxy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.InstaPrefs;
import unnamed.MediaFile;
import unnamed.MediaItem;
import unnamed.PlaylistQueue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private Application app;
    private ConnectableDevice device;
    private TvPlayer tv;
    /**
     * Set only by startService, so it stays null in tests that never start the service, and
     * tearDown checks for that.
     */
    private ServiceController<BackgroundService> serviceController;
    /**
     * Set only by the test that opens the player screen; in the others it stays null.
     */
    private ActivityController<ControlActivity> playerScreen;
    /**
     * JUnit builds a new instance for each test, so this list starts empty and holds just the
     * three files setUp adds, in the order a, b, c.
     */
    private final ArrayList<MediaFile> files = new ArrayList<>();

    /** Frees the stream server's port for the next test class, which may run in another sandbox. */
    @AfterClass
    public static void stopStreamServer() {
        StreamProxy.getInstance().stop();
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        device = new ConnectableDevice("tv-1", "Living Room", "Chromecast");
        // The idle runs anything the connection queued on the main looper before the device is
        // handed to the player manager.
        device.connect();
        idle();
        MediaPlayerManager.getInstance().setDevice(device);
        // The TV-side capability that the assertions read the play state and the cast URL from,
        // and that the advance tests give a length.
        tv = device.getCapability(TvPlayer.class);
        // The queue is a process-wide singleton that another test class may have filled.
        PlaylistQueue.getInstance().clearItems();

        File folder = new File(app.getFilesDir(), "Movies");
        folder.mkdirs();
        // The queue order a, b, c is what makes b.mp4 the next item after a.mp4.
        for (String name : new String[]{"a", "b", "c"}) {
            File video = new File(folder, name + ".mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                // Four bytes, so each file exists and is not empty.
                out.write(new byte[]{0, 0, 0, 24});
            }
            MediaFile file = new MediaFile();
            file.setFilePath(video.getAbsolutePath());
            file.setTitle("Video " + name);
            // 20000 is the same length the advance tests give the TV, so a full play counts as
            // watching the whole item.
            file.setDuration(20000);
            files.add(file);
        }
        // The queue takes MediaItem entries, so the MediaFile list is copied into a list of that
        // type.
        PlaylistQueue.getInstance().addAll(new ArrayList<MediaItem>(files));
    }

    @After
    public void tearDown() {
        // The player screen is taken through pause, stop and destroy before the service is
        // destroyed.
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        PlaylistQueue.getInstance().clearItems();
        // Media and state are reset on the singleton, so this test's cast does not carry over into
        // the next one.
        MediaPlayerManager.getInstance().setMedia(null);
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        // The idle after disconnecting runs whatever the disconnect queued, so nothing from this
        // test is left on the looper.
        device.disconnect();
        idle();
    }

    @Test
    public void startingACastStartsTheServiceWithItsNotification() {
        BackgroundService service = startService();

        // The player screen casts the item it is opened with.
        InstaPrefs.getPrefs(app).edit().putBoolean("new_user", false).apply();
        // setup() takes the screen through create, start and resume, and the extras hand it the
        // first file to cast.
        playerScreen = Robolectric.buildActivity(ControlActivity.class, new Intent(app, ControlActivity.class)
                .putExtra("data", files.get(0)).putExtra("playing_type", 0)).setup();
        idle();

        ShadowService shadowService = shadowOf(service);
        // The service is expected to be in the foreground with notification id 34.
        assertEquals(34, shadowService.getLastForegroundNotificationId());
        Notification notification = shadowService.getLastForegroundNotification();
        assertEquals(R.layout.media_notification_control, notification.contentView.getLayoutId());
        // Exactly one notification is active, the foreground one.
        assertEquals(1, notificationManager().getActiveNotifications().length);
        assertEquals(MediaControl.PlayStateStatus.Playing, tv.getPlayState());
        assertTrue(isServedFile(tv.getMedia().getUrl(), "a.mp4"));
    }

    @Test
    public void notificationPauseActionPausesTheTvAndStopStopsIt() throws Exception {
        BackgroundService service = startService();
        cast(files.get(0));

        // Sends the broadcast that the notification's play/pause button sends; the idle delivers
        // it to LocalControlReceiver.
        actionOfNotification("remote_play_pause").send();
        idle();
        assertEquals(MediaControl.PlayStateStatus.Paused, tv.getPlayState());
        assertEquals(PlayerState.PAUSED, MediaPlayerManager.getInstance().getState());

        // The stop button's broadcast, which the next idle delivers in the same way as the pause.
        actionOfNotification("remote_stop").send();
        idle();
        assertEquals(MediaControl.PlayStateStatus.Idle, tv.getPlayState());
        // The update the pause left pending does not bring the notification back.
        idleFor(2000);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void anItemReachingItsEndPlaysTheNext() {
        startService();
        cast(files.get(0));

        // The TV reports 20000, equal to the item's own length, so the whole item counts as
        // watched.
        tv.setDuration(20000);
        // 21000 passes the end by one second in 42 half-second steps, and on the way the queue's
        // next item, b.mp4, is cast.
        idleFor(21000);

        assertTrue(isServedFile(tv.getMedia().getUrl(), "b.mp4"));
        assertEquals(MediaControl.PlayStateStatus.Playing, tv.getPlayState());
        assertEquals(PlayerState.PLAYING, MediaPlayerManager.getInstance().getState());
    }

    @Test
    public void anItemEndingBeforeHalfOfItsLengthWasWatchedDoesNotAdvance() {
        startService();
        // The queue item now claims 600000 while the TV stops at 20000, about 3% of it and well
        // under half.
        files.get(0).setDuration(600000);
        cast(files.get(0));

        tv.setDuration(20000);
        idleFor(21000);

        assertTrue(isServedFile(tv.getMedia().getUrl(), "a.mp4"));
        assertEquals(MediaControl.PlayStateStatus.Finished, tv.getPlayState());
    }

    @Test
    public void aCastThatReplacesAnotherLeavesNothingPollingTheTvAfterStop() throws Exception {
        BackgroundService service = startService();
        cast(files.get(0));
        // Two seconds let the first item's position polls get going before it is replaced.
        idleFor(2000);
        // The next item is cast while the first one's position is being tracked.
        cast(files.get(1));
        idleFor(2000);

        actionOfNotification("remote_stop").send();
        // A poll due every second would run at least twice in these three seconds if it were still
        // scheduled.
        idleFor(3000);

        assertTrue(shadowOf(service).isForegroundStopped());
        // The position polls ran each second; nothing is due within the next minute now.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        // The message carries the time of the next task, so a failure shows what is still
        // scheduled.
        assertTrue("next task at " + next, next > SystemClock.uptimeMillis() + 60000);
    }

    @Test
    public void thePlayServiceCastsItsItemToTheDeviceItIsGiven() {
        // The service is only created, never started; the test drives it through its binder alone.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        PlayService.PlayBinder binder = (PlayService.PlayBinder) service.onBind(new Intent(app, PlayService.class));
        // The device goes to the binder directly, not through MediaPlayerManager.
        binder.setConnectedDevice(device);

        binder.playMedia(files.get(0));
        binder.prepareSubtitle();
        // Runs what playMedia and prepareSubtitle queued on the main looper.
        idle();

        assertTrue(isServedFile(tv.getMedia().getUrl(), "a.mp4"));
        assertEquals(MediaControl.PlayStateStatus.Playing, tv.getPlayState());
    }

    /** Starts the service the way the app does (ServiceStarter), then runs the started intent. */
    private BackgroundService startService() {
        new ServiceStarter().startServiceSafely(app, new Intent(app, BackgroundService.class));
        idle();
        // Robolectric records the start request without running the service, so the service is
        // built from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(BackgroundService.class, started)
                .create().startCommand(0, 1);
        return serviceController.get();
    }

    /** Plays the item on the TV the way the player screens do. */
    private void cast(MediaFile file) {
        MediaPlayerManager.getInstance().setMedia(new MediaItemProxy(file));
        // The state is set to IDLE first, so the callback's move to PLAYING on success starts from
        // a known state; an error leaves it IDLE.
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        MediaPlayerManager.getInstance().play(new PlayCallback() {
            @Override
            public void onSuccess() {
                MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        idle();
    }

    /** The broadcast the notification's button sends, as the notification created it. */
    private PendingIntent actionOfNotification(String action) {
        // With FLAG_NO_CREATE this returns the existing PendingIntent that has the same request
        // code, action and target class, or null if there is none. The assertion therefore proves
        // that the notification registered that button with request code 51.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 51,
                new Intent(action).setClass(app, LocalControlReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull(pendingIntent);
        return pendingIntent;
    }

    /** A URL of the stream server on port 8895 for the file of that name. */
    private static boolean isServedFile(String url, String fileName) {
        // Only the port and the ending of the URL are compared; the host is not checked.
        return url.contains(":8895/") && url.endsWith("_2f" + fileName);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Steps of 500 ms let tasks that reschedule themselves, such as per-second polls, run at
        // each due time. The step count rounds up: 2000 gives 4 steps, and 1200 gives 3 steps,
        // which is 1500 ms.
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
