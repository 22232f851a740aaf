/*
 * Drives the player screen (ControlActivity) under Robolectric against the connected TV found by
 * discovery, then checks what the TV received, such as media, URL, play state, position and
 * volume, along with the state of MediaPlayerManager. setUp() connects the device named in the
 * discovery property, hands it to the manager and empties both queues; tearDown() destroys every
 * screen and resets the manager and the property, since all of these outlive a test. openPlayer()
 * keeps one player screen alive at a time. The helpers build raw touch events and move the main
 * looper on through idle() and idleFor(). Served media is read back over a real HTTP connection
 * and compared byte for byte with the file each test wrote.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.player.StreamProxy;
import com.renrator.cast.xcast.view.VerticalProgressBar;
import com.renrator.cast.xcast.view.WheelController;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import unnamed.AppPrefs;
import unnamed.AudioMedia;
import unnamed.CursorUtils;
import unnamed.ImageMedia;
import unnamed.MediaFile;
import unnamed.MediaQueue;
import unnamed.PlaylistQueue;
import unnamed.ProgressStore;

/**
 * Casting local media to a connected stand-in TV through the player screen (ControlActivity with
 * its player fragment), and what the screen's controls send the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {

    /**
     * Set anew in each setUp().
     */
    private Application app;
    /**
     * The device's MediaPlayer capability seen as a TvPlayer, which lets tests read back the
     * media, state, position and volume it got.
     */
    private TvPlayer tv;
    /**
     * The property's value before setUp() changed it, or null; tearDown() puts it back.
     */
    private String previousTvs;
    /**
     * Every player screen opened in the test, so openPlayer() and tearDown() can destroy them.
     */
    private final List<ActivityController<ControlActivity>> screens = new ArrayList<>();

    /** Frees the stream server's port for the next test class, which may run in another sandbox. */
    @AfterClass
    public static void stopStreamServer() {
        // The proxy is one instance for the whole process, so it is stopped once after all tests
        // instead of after each test.
        StreamProxy.getInstance().stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The user has let the app run in the background, so the player shows no battery guide.
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the app exempted from battery optimisation, the player shows no battery guide that
        // could cover the controls.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The stand-in TV the app finds on the network (discovery reads the setting on start).
        previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Kitchen:Chromecast");
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        // Discovery must start after the property is set, because it reads the list of devices
        // when it starts.
        discovery.start();
        ConnectableDevice device = null;
        // Takes the last device named Kitchen; setUp counts on discovery listing one.
        for (ConnectableDevice found : discovery.getAvailableDevices()) {
            if ("Kitchen".equals(found.getFriendlyName())) {
                device = found;
            }
        }
        device.connect();
        // The looper runs after connect() so the connection's callbacks are done before the
        // manager is given the device.
        idle();
        MediaPlayerManager.getInstance().setDevice(device);
        // Runs what setDevice() posted before any test starts.
        idle();
        tv = (TvPlayer) device.getCapability(MediaPlayer.class);
        // Both queues are singletons, so items from an earlier test would still be there.
        PlaylistQueue.getInstance().clearItems();
        MediaQueue.getInstance().clearItems();
    }

    @After
    public void tearDown() {
        for (ActivityController<ControlActivity> screen : screens) {
            // pause, stop and destroy go in lifecycle order, so each screen lets go of its
            // listeners.
            screen.pause().stop().destroy();
        }
        // The manager and the queues are process-wide singletons.
        MediaPlayerManager.getInstance().setMedia(null);
        // State and device are reset as well as the media, so the next setUp() starts from an idle
        // manager with no device.
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        MediaPlayerManager.getInstance().setDevice(null);
        // Other test classes name their own TVs in the setting.
        if (previousTvs == null) {
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        } else {
            System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
        }
    }

    @Test
    public void castingALocalVideoSendsTheTvAUrlOfTheStreamServerServingTheFile() throws Exception {
        // 200000 bytes take about 25 reads of fetch()'s 8192-byte buffer, so the stream server
        // must serve more than one chunk.
        MediaFile video = video("holiday", 200000);
        PlaylistQueue.getInstance().add(video);

        openPlayer(video);

        URL url = new URL(tv.getMedia().getUrl());
        // The TV gets a URL on the stream server's port, not the file's own path.
        assertEquals(8895, url.getPort());
        assertEquals("video/mp4", tv.getMedia().getMimeType());
        // The title on the TV comes from the item's title.
        assertEquals("holiday", tv.getMedia().getTitle());
        // The TV and the manager must both report playing once the screen opens.
        assertEquals(MediaControl.PlayStateStatus.Playing, tv.getPlayState());
        assertEquals(PlayerState.PLAYING, MediaPlayerManager.getInstance().getState());
        // The bytes served at that URL must equal the file on disk.
        assertArrayEquals(Files.readAllBytes(new File(video.getFilePath()).toPath()), fetch(url));
    }

    @Test
    public void castingASongSendsTheTvAUrlOfTheStreamServerServingTheFile() throws Exception {
        AudioMedia song = new AudioMedia();
        // Unlike video(), this item's MIME type is set, and the TV must get it unchanged.
        song.setFilePath(file("anthem.mp3", 4000).getAbsolutePath());
        song.setTitle("anthem");
        song.setMimeType("audio/mpeg");
        PlaylistQueue.getInstance().add(song);

        openPlayer(song);

        URL url = new URL(tv.getMedia().getUrl());
        assertEquals(8895, url.getPort());
        assertEquals("audio/mpeg", tv.getMedia().getMimeType());
        assertArrayEquals(Files.readAllBytes(new File(song.getFilePath()).toPath()), fetch(url));
    }

    @Test
    public void pauseSeekAndVolumeReachTheTv() throws Exception {
        MediaFile video = video("concert", 1000);
        PlaylistQueue.getInstance().add(video);
        ControlActivity player = openPlayer(video);

        // tapWheel() runs the looper, so the pause has reached the TV before the asserts.
        tapWheel(player, 0.5f, 0.5f); // centre: play/pause
        assertEquals(MediaControl.PlayStateStatus.Paused, tv.getPlayState());
        assertEquals(PlayerState.PAUSED, MediaPlayerManager.getInstance().getState());

        // The forward interval is in seconds; with an interval of 10 s the position must grow by
        // 10000 ms.
        long before = tv.getCurrentPosition();
        player.findViewById(R.id.forward).performClick();
        idle();
        assertEquals(before + SettingActivity.getForwardInterval() * 1000L, tv.getCurrentPosition());

        tapWheel(player, 0.5f, 0.9f); // bottom: volume down, which shows the volume bar
        // 500 ms lets the volume bar appear and be laid out before it is dragged.
        idleFor(500);
        SeekBar volume = (SeekBar) player.findViewById(R.id.volume_progress);
        // The TV's volume starts at 0.5, as the cancelled hold test expects, so one step down
        // leaves 49.
        assertEquals(49, volume.getProgress());
        // Dragged 49 -> 40 -> 30 before the TV reports back: its reports do not go back to it.
        dragSeekBarTo(volume, 40);
        dragSeekBarTo(volume, 30);
        // Tasks run one at a time, at most 100, so reports that kept posting each other would end
        // in a failed idle check instead of a hang.
        for (int task = 0; task < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Progress 30 of 100 reaches the TV as 0.3.
        assertEquals(0.3f, tv.getVolumeLevel(), 0.0001f);
        assertEquals(30, volume.getProgress());
    }

    @Test
    public void nextPlaysTheQueuesNextItem() throws Exception {
        MediaFile first = video("first", 1000);
        MediaFile second = video("second", 2000);
        PlaylistQueue.getInstance().add(first);
        PlaylistQueue.getInstance().add(second);
        ControlActivity player = openPlayer(first);
        assertEquals("first", tv.getMedia().getTitle());

        // The right side of the wheel plays the next queue item, here the second one.
        tapWheel(player, 0.85f, 0.5f); // right: next

        assertEquals("second", tv.getMedia().getTitle());
        // The next item must also be served by the stream server, with its own bytes.
        assertArrayEquals(Files.readAllBytes(new File(second.getFilePath()).toPath()),
                fetch(new URL(tv.getMedia().getUrl())));
    }

    @Test
    public void aSavedPositionIsOfferedOnTheNextStart() throws Exception {
        MediaFile video = video("lecture", 1000);
        PlaylistQueue.getInstance().add(video);
        ControlActivity player = openPlayer(video);
        // Five seconds of playback, then stop, must store a position of about 5000 ms.
        idleFor(5000);
        player.findViewById(R.id.stop).performClick();
        idle();
        long saved = new ProgressStore().getProgress(video.getFilePath());
        assertTrue("saved " + saved, saved >= 4000 && saved <= 6000);

        // Opening again destroys the first screen, so only the new one offers the position.
        openPlayer(video);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        String offer = ((TextView) popup.getContentView().findViewById(R.id.msg)).getText().toString();
        // The offer shows the saved time over the duration, 120000 ms from video().
        assertTrue(offer, offer.contains(CursorUtils.formatTime(saved) + "/" + CursorUtils.formatTime(120000)));

        // The popup's button plays on from the saved position instead of from the start.
        popup.getContentView().findViewById(R.id.button).performClick();
        idle();
        // The TV plays on from the saved position.
        long position = tv.getCurrentPosition();
        // The TV may already be up to 1 s past the saved point.
        assertTrue("position " + position, position >= saved && position < saved + 1000);
    }

    @Test
    public void aQueueReorderChangesThePlayOrder() throws Exception {
        MediaFile a = video("a", 100);
        MediaFile b = video("b", 100);
        MediaFile c = video("c", 100);
        PlaylistQueue.getInstance().add(a);
        PlaylistQueue.getInstance().add(b);
        PlaylistQueue.getInstance().add(c);
        ControlActivity player = openPlayer(a);

        player.findViewById(R.id.queue).performClick();
        idle();
        Dialog queueDialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) queueDialog.findViewById(R.id.recyclerView);
        // One row per queued item.
        assertEquals(3, rows.getChildCount());
        // After c's row moves up one place the order is a, c, b.
        dragRowUp(rows, 2);
        queueDialog.dismiss();
        idle();
        // The dismissed dialog must already have written the new order back to the queue.
        assertEquals("c", PlaylistQueue.getInstance().getItem(1).getTitle());

        // Next after a is now c, not b.
        tapWheel(player, 0.85f, 0.5f); // right: next
        assertEquals("c", tv.getMedia().getTitle());
    }

    @Test
    public void clearingAMovedQueueRowRemovesThatItem() throws Exception {
        // The row is dropped one place up and its clear button tapped before the list is refilled.
        moveLastOfThreeQueueRowsUp().findViewById(R.id.clear).performClick();
        idle();

        // Only a and b are left, with b second, so it was c that went.
        assertEquals(2, PlaylistQueue.getInstance().getItems().size());
        assertEquals("b", PlaylistQueue.getInstance().getItem(1).getTitle());
    }

    @Test
    public void tappingAMovedQueueRowPlaysThatItem() throws Exception {
        // The row is dropped one place up and tapped before the list is refilled.
        moveLastOfThreeQueueRowsUp().performClick();
        idle();

        assertEquals("c", tv.getMedia().getTitle());
    }

    /** A photo leaves the image queue through another copy of it, as one read back from an intent. */
    @Test
    public void removingAPhotoByACopyTakesItOffTheImageQueue() throws Exception {
        // photo() makes a new object for each call, and the second call writes the same file
        // again.
        MediaQueue.getInstance().addItem(photo("beach"));

        // A separate object with the same path and title must be enough to remove the queued
        // photo.
        MediaQueue.getInstance().removeItem(photo("beach"));

        assertEquals(0, MediaQueue.getInstance().size());
    }

    @Test
    public void aPhotoIsShownOnTheTvAndTheSlideshowMovesOn() throws Exception {
        ImageMedia first = photo("beach");
        ImageMedia second = photo("hill");
        MediaQueue.getInstance().addItem(first);
        MediaQueue.getInstance().addItem(second);
        // The selected photo is the one the screen opens on.
        MediaQueue.getInstance().setSelected(first);

        ControlActivity screen = openPlayer(first);
        assertEquals("beach", tv.getMedia().getTitle());
        // The TV must get the photo as a JPEG and be able to fetch its bytes.
        assertEquals("image/jpeg", tv.getMedia().getMimeType());
        assertArrayEquals(Files.readAllBytes(new File(first.getFilePath()).toPath()),
                fetch(new URL(tv.getMedia().getUrl())));

        screen.findViewById(R.id.slideshow).performClick();
        // Each 5 s of the slideshow moves on by one photo and wraps after the last, so beach,
        // hill, beach.
        idleFor(5000);
        assertEquals("hill", tv.getMedia().getTitle());
        idleFor(5000);
        assertEquals("beach", tv.getMedia().getTitle());
    }

    @Test
    public void theMainScreenShowsTheMiniControllerWhileSomethingPlays() throws Exception {
        // The main screen is built first, so it is already running when playback starts and must
        // add its mini controller.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = mainScreen.get();
            idle();
            MediaFile video = video("holiday", 100);
            PlaylistQueue.getInstance().add(video);
            ControlActivity player = openPlayer(video);

            // The mini controller is the fragment tagged "control".
            Fragment bar = main.getSupportFragmentManager().findFragmentByTag("control");
            assertNotNull(bar);
            assertEquals("holiday", ((TextView) bar.getView().findViewById(R.id.title)).getText().toString());
            // Its play button toggles the TV to paused.
            bar.getView().findViewById(R.id.play).performClick();
            idle();
            assertEquals(MediaControl.PlayStateStatus.Paused, tv.getPlayState());

            // Drains starts already recorded, so the next one read comes from the tap on the bar.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // earlier starts are not what this test looks at
            }
            // Tapping the bar's body opens the player screen again with key_refresh set to 1.
            bar.getView().performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(ControlActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("key_refresh", -1));

            // Stopping playback must take the mini controller away.
            player.findViewById(R.id.stop).performClick();
            idle();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("control"));
        } finally {
            // Destroyed even when an assert fails, so no main screen outlives the test.
            mainScreen.pause().stop().destroy();
        }
    }

    @Test
    public void theButtonPlayerScreenPausesSeeksSetsTheVolumeAndPlaysTheNextItem() throws Exception {
        // The remote config may switch the player screen to the one with buttons.
        AppPrefs.saveBoolean("media_play_use_new", true);
        try {
            MediaFile first = video("first", 1000);
            MediaFile second = video("second", 1000);
            PlaylistQueue.getInstance().add(first);
            PlaylistQueue.getInstance().add(second);
            ControlActivity player = openPlayer(first);
            // Confirms which fragment is in the container, so the button checks below act on that
            // screen.
            assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewPlayerFragment);

            player.findViewById(R.id.play).performClick();
            idle();
            assertEquals(MediaControl.PlayStateStatus.Paused, tv.getPlayState());

            long before = tv.getCurrentPosition();
            player.findViewById(R.id.forward).performClick();
            idle();
            assertEquals(before + SettingActivity.getForwardInterval() * 1000L, tv.getCurrentPosition());

            // A step up shows the volume bar.
            player.findViewById(R.id.plus).performClick();
            idle();
            VerticalProgressBar bar = (VerticalProgressBar) player.findViewById(R.id.vertical_volume);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // A quarter of the track must reach the TV as volume 0.25.
            dragBarTo(bar, 0.25f);
            assertEquals(0.25f, tv.getVolumeLevel(), 0.0001f);

            player.findViewById(R.id.next).performClick();
            idle();
            assertEquals("second", tv.getMedia().getTitle());
        } finally {
            // Reset even when an assert fails, so other tests get the wheel screen.
            AppPrefs.saveBoolean("media_play_use_new", false);
        }
    }

    @Test
    public void aLongPressOnTheWheelTicksUntilTheFingerLiftsOrAParentTakesTheGestureAndReportsItsButton() throws Exception {
        MediaFile video = video("talk", 1000);
        PlaylistQueue.getInstance().add(video);
        ControlActivity player = openPlayer(video);
        WheelController wheel = (WheelController) player.findViewById(R.id.wheel_controller);
        final List<WheelController.WheelButton> ticks = new ArrayList<>();
        final List<WheelController.WheelButton> releases = new ArrayList<>();
        wheel.setLongPressListener(new WheelController.LongPressListener() {
            @Override
            public void onLongPressTick(WheelController.WheelButton button) {
                ticks.add(button);
            }

            @Override
            public void onLongPressRelease(WheelController.WheelButton button) {
                releases.add(button);
            }
        });

        // A plain tap is over before any tick could fire, so neither list grows.
        tapWheel(player, 0.5f, 0.1f); // top
        idleFor(1000);
        assertEquals(0, ticks.size());
        assertEquals(0, releases.size());

        // Held for 1 s: ticks at 800, 900 and 1000 ms.
        touchWheel(wheel, MotionEvent.ACTION_DOWN, 0.5f, 0.1f);
        idleFor(1000);
        assertEquals(3, ticks.size());
        // Lifting the finger stops the ticks and reports the held button once.
        touchWheel(wheel, MotionEvent.ACTION_UP, 0.5f, 0.1f);
        idleFor(1000);
        // A further second must bring no more ticks.
        assertEquals(3, ticks.size());
        assertEquals(Arrays.asList(WheelController.WheelButton.TOP_BUTTON), releases);

        // A parent view takes the gesture over.
        touchWheel(wheel, MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
        idleFor(1000);
        // A cancel must end the hold like a lift: three more ticks, 6 in all, and a release for
        // the bottom button.
        touchWheel(wheel, MotionEvent.ACTION_CANCEL, 0.5f, 0.9f);
        idleFor(1000);
        assertEquals(6, ticks.size());
        assertEquals(WheelController.WheelButton.BOTTOM_BUTTON, releases.get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as Android does: a colour is no bitmap
    public void aWheelIconWithoutASizeOfItsOwnLeavesTheArcBare() throws Exception {
        MediaFile video = video("talk", 1000);
        PlaylistQueue.getInstance().add(video);
        ControlActivity player = openPlayer(video);
        WheelController wheel = (WheelController) player.findViewById(R.id.wheel_controller);
        // A plain colour has no size, and the layout gives the arc's icon none.
        wheel.setDrawableTop(R.color.colorAccent);
        // The bitmap matches the wheel's laid-out size, so the whole wheel is drawn.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theVolumeBarOfAnotherMaximumFollowsTheThumb() throws Exception {
        AppPrefs.saveBoolean("media_play_use_new", true);
        try {
            MediaFile video = video("talk", 1000);
            PlaylistQueue.getInstance().add(video);
            ControlActivity player = openPlayer(video);
            player.findViewById(R.id.plus).performClick();
            idle();
            VerticalProgressBar bar = (VerticalProgressBar) player.findViewById(R.id.vertical_volume);
            // With a maximum of 200, half the track must give progress 100 (0.5 × 200), not a
            // value worked out against 100.
            bar.setMax(200);
            dragBarTo(bar, 0.5f);
            assertEquals(100, bar.getProgress());
        } finally {
            AppPrefs.saveBoolean("media_play_use_new", false);
        }
    }

    @Test
    public void nextPressedTwiceBeforeTheTvAnswersLeavesNoBufferingPromptOnceItPlays() throws Exception {
        MediaFile first = video("a", 100);
        PlaylistQueue.getInstance().add(first);
        PlaylistQueue.getInstance().add(video("b", 100));
        PlaylistQueue.getInstance().add(video("c", 100));
        ControlActivity player = openPlayer(first);

        // Two quick presses: the second start goes out before the TV answers the first.
        WheelController wheel = (WheelController) player.findViewById(R.id.wheel_controller);
        // The two taps go out without running the looper between them, so the second start is sent
        // before the TV answers the first.
        for (int press = 0; press < 2; press++) {
            long now = SystemClock.uptimeMillis();
            float x = wheel.getWidth() * 0.85f;
            float y = wheel.getHeight() * 0.5f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
        // Two presses from a move on past b to c.
        assertEquals("c", tv.getMedia().getTitle());

        // 16 s gives any buffering prompt time to show.
        idleFor(16000);
        String prompt = app.getString(R.string.buffering_tips);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // A dialog counts only if it is showing and its message is the buffering prompt.
            assertFalse(dialog.isShowing() && message != null && prompt.contentEquals(message.getText()));
        }
    }

    @Test
    public void theQueueButtonOfAnItemWithoutPathOpensTheResolutionSheet() throws Exception {
        // The manager holds a video with no path while the queue has entries; both player screens.
        MediaFile pathless = new MediaFile();
        pathless.setTitle("stream");
        // The queue still has an entry, so the queue button has a list to offer.
        PlaylistQueue.getInstance().add(video("holiday", 100));
        // Runs once with the wheel screen and once with the button screen.
        for (boolean buttons : new boolean[]{false, true}) {
            AppPrefs.saveBoolean("media_play_use_new", buttons);
            try {
                MediaPlayerManager.getInstance().setMedia(pathless);
                // No "data" extra: the screen reopens what the manager holds, as when the mini
                // controller is tapped.
                Intent intent = new Intent(app, ControlActivity.class)
                        .putExtra("key_refresh", 1).putExtra("playing_type", 0);
                ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
                screens.add(controller);
                idle();

                controller.get().findViewById(R.id.queue).performClick();
                idle();

                // The sheet shown must be the one holding content_page.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.content_page));
                ShadowDialog.getLatestDialog().dismiss();
            } finally {
                AppPrefs.saveBoolean("media_play_use_new", false);
            }
        }
    }

    @Test
    public void aVolumeHoldThatACancelEndsStopsStepping() throws Exception {
        AppPrefs.saveBoolean("media_play_use_new", true);
        try {
            MediaFile video = video("talk", 100);
            PlaylistQueue.getInstance().add(video);
            ControlActivity player = openPlayer(video);
            View plus = player.findViewById(R.id.plus);

            // The finger goes down, then a parent takes the gesture.
            long now = SystemClock.uptimeMillis();
            // Down and cancel are sent with no looper run between them, so no step can fire before
            // the cancel.
            plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            plus.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            // Three seconds would be enough for a hold that is still stepping to change the
            // volume.
            idleFor(3000);

            // The volume is still the TV's starting 0.5, so no step was taken.
            assertEquals(0.5f, tv.getVolumeLevel(), 0.0001f);
        } finally {
            AppPrefs.saveBoolean("media_play_use_new", false);
        }
    }

    @Test
    public void aWebVideoThatIsNoPlaylistIsHandedBackToPlayOnADlnaTv() {
        // This device is made here instead of through discovery, and it is the one the manager
        // uses for this test.
        ConnectableDevice dlna = new ConnectableDevice("tv-dlna", "Living Room", "DLNA");
        dlna.connect();
        idle();
        MediaPlayerManager.getInstance().setDevice(dlna);
        ActivityController<android.app.Activity> host = Robolectric.buildActivity(android.app.Activity.class).setup();
        try {
            unnamed.WebMediaItem video = new unnamed.WebMediaItem();
            video.setUrl("https://example.org/clip.mp4");
            video.setMime("video/mp4");
            List<com.renrator.cast.xcast.player.MediaItem> handedBack = new ArrayList<>();
            // Both values of remember_route must lead to the same result.
            for (boolean rememberRoute : new boolean[]{false, true}) {
                unnamed.InstaPrefs.getPrefs(app).edit().putBoolean("remember_route", rememberRoute).commit();
                // handedBack::add records each item the launcher hands back.
                new WebPageLauncher(host.get(), handedBack::add).play(video);
                idle();
            }

            assertEquals(2, handedBack.size());
            // assertSame checks it is the very object passed in both times, not a copy.
            assertSame(video, handedBack.get(0));
            assertSame(video, handedBack.get(1));
        } finally {
            // The setting is reset and the host destroyed even when an assert fails.
            unnamed.InstaPrefs.getPrefs(app).edit().putBoolean("remember_route", false).commit();
            host.pause().stop().destroy();
        }
    }

    // ---- helpers ----

    private MediaFile video(String name, int size) throws IOException {
        MediaFile video = new MediaFile();
        video.setFilePath(file(name + ".mp4", size).getAbsolutePath());
        video.setTitle(name);
        // Two minutes, the duration the saved position offer shows.
        video.setDuration(120000);
        return video;
    }

    private ImageMedia photo(String name) throws IOException {
        ImageMedia photo = new ImageMedia();
        photo.setFilePath(file(name + ".jpg", 3000).getAbsolutePath());
        photo.setTitle(name);
        return photo;
    }

    private File file(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // The random bytes are seeded from the name's hash, so one name always gives the same
        // contents and different names differ.
        new Random(name.hashCode()).nextBytes(bytes);
        // Files go in the app's files directory, and one name writes over the file already there.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private ControlActivity openPlayer(com.renrator.cast.xcast.player.MediaItem item) {
        // The item goes to the screen as the "data" extra.
        Intent intent = new Intent(app, ControlActivity.class).putExtra("data", item);
        // The screen before is gone (as after the back key), so only one player screen listens.
        for (ActivityController<ControlActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // The controller is kept so tearDown() and the next openPlayer() can destroy the screen.
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        screens.add(controller);
        // Runs what the screen posted while starting, so the TV has the media before the caller
        // checks it.
        idle();
        return controller.get();
    }

    /** Fetches the path of a stream-server URL from this machine, at the URL's port. */
    static byte[] fetch(URL url) throws IOException {
        // Only the port and path of the URL are kept; the host becomes localhost.
        HttpURLConnection connection = (HttpURLConnection) new URL("http", "localhost", url.getPort(), url.getFile()).openConnection();
        // A server that does not answer fails the test instead of hanging it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read() returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A finger tap on the wheel at the given fraction of its width and height. */
    private static void tapWheel(ControlActivity player, float fx, float fy) {
        WheelController wheel = (WheelController) player.findViewById(R.id.wheel_controller);
        // Positions are fractions of the laid-out size, so the tap hits the same part of the wheel
        // on any screen size.
        float x = wheel.getWidth() * fx;
        float y = wheel.getHeight() * fy;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press at the same point, short enough to count as a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** One touch event on the wheel at the given fraction of its width and height. */
    private static void touchWheel(WheelController wheel, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        // Unlike tapWheel(), the looper is not run, so the caller sets how much time passes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, wheel.getWidth() * fx, wheel.getHeight() * fy, 0));
    }

    /** Queues a, b and c, opens the queue and drops c's row one place up; the drop is not yet settled. */
    private View moveLastOfThreeQueueRowsUp() throws Exception {
        MediaFile a = video("a", 100);
        PlaylistQueue.getInstance().add(a);
        PlaylistQueue.getInstance().add(video("b", 100));
        PlaylistQueue.getInstance().add(video("c", 100));
        ControlActivity player = openPlayer(a);
        player.findViewById(R.id.queue).performClick();
        idle();
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // c's view is taken before the drag, because the list may reuse views once its rows are
        // moved.
        View c = rows.getChildAt(2);
        dragRowUp(rows, 2, false);
        return c;
    }

    /** Drags the volume bar's thumb to the given fraction of its track, from the middle. */
    private static void dragBarTo(VerticalProgressBar bar, float fraction) {
        int width = bar.getWidth();
        int height = bar.getHeight();
        float x = width / 2f;
        // The track runs from half a width above the bottom to half a width below the top; with
        // width 40 and height 240, 0.25 gives y = 240 - 20 - 0.25 × 200 = 170.
        float y = height - width / 2f - fraction * (height - width);
        long now = SystemClock.uptimeMillis();
        // The press starts at the middle, then the thumb moves to the target point and lifts
        // there.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, height / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger put down on the seek bar at the given progress and lifted there. */
    private static void dragSeekBarTo(SeekBar bar, int progress) {
        // Progress is taken out of 100; with width 300, 15 px padding on each side and progress
        // 40, x = 15 + 270 × 0.4 = 123.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Holds the row's drag handle and moves it up past the row above, as a finger would. */
    private static void dragRowUp(RecyclerView rows, int index) {
        dragRowUp(rows, index, true);
    }

    /** As above; unless settled, the main thread has not yet run what the drop queued. */
    private static void dragRowUp(RecyclerView rows, int index, boolean settle) {
        View row = rows.getChildAt(index);
        View handle = row.findViewById(R.id.drag);
        // The press lands on the centre of the drag handle, in the list's coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        float dy = 0;
        for (int step = 1; step <= 5; step++) {
            // Five moves of a quarter row each take the row up 1.25 rows, past the row above.
            dy = row.getHeight() * step / 4f;
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            // The looper runs after each move so the drag is handled step by step.
            idle();
        }
        // The lift is sent at the last point the finger reached.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - dy, 0));
        if (settle) {
            idle();
        }
    }

    private static void idle() {
        // Runs every task the main looper has due now, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the clock on by the given time, running every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
