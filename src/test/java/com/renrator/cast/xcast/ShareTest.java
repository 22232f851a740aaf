/*
 * Tests how a share or "open with" from another app travels through the app, using Robolectric.
 * setUp grants the storage permission, exempts the app from battery optimisation, lists one TV
 * named Kitchen for discovery and registers a content provider under the "gallery" authority. Each
 * test builds an intent and passes it to send. send checks that ShareActivity is the intent's only
 * handler and returns the intent that screen forwards to MainActivity. open builds each later
 * screen and keeps its controller, and nextStarted drains started intents until the wanted screen
 * appears. tearDown destroys the screens and resets the process-wide player manager and system
 * property.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.xcast.intent.IntentParser;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MediaFile;

/**
 * What another app shares with the app or opens in it: the share screen hands it to the main
 * screen, which casts it to the connected TV (or asks for one first) or opens a link in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Another app's files, handed out as content:// URIs as a gallery does. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Set in setUp before the provider is registered, so the provider can read files from the
         * app's files directory. Static because Robolectric creates the provider instance from its
         * class.
         */
        static File dir;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider started; the other overrides answer
            // queries, types and writes with null or zero.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The application context Robolectric created for this test, taken once in setUp.
     */
    private Application app;
    /**
     * The discovery property's value before setUp replaced it, or null if it was unset; tearDown
     * restores it.
     */
    private String previousTvs;
    /**
     * Every controller open built, so tearDown can take each screen down after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The main screen hands a shared item on only with the storage permission.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The user has let the app run in the background, so the player shows no battery guide.
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // setProperty returns the old value, which is kept in previousTvs; the property is set
        // before start() so that the started discovery sees the TV named Kitchen.
        previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Kitchen:Chromecast");
        DiscoveryManager.getInstance().start();
        GalleryProvider.dir = app.getFilesDir();
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy run in lifecycle order so each screen releases what it holds
            // before the next test.
            screen.pause().stop().destroy();
        }
        // The manager is a process-wide singleton; clearing its media, state and device keeps one
        // test's cast from reaching the next.
        MediaPlayerManager.getInstance().setMedia(null);
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        MediaPlayerManager.getInstance().setDevice(null);
        // A null previous value means the property was unset, so it is cleared rather than set to
        // null.
        if (previousTvs == null) {
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        } else {
            System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
        }
    }

    @Test
    public void aVideoSharedFromAGalleryIsCastToTheConnectedTvThroughTheStreamServer() throws Exception {
        // Connecting first lets MainActivity go straight to the player instead of asking for a TV.
        TvPlayer tv = connect();
        // Writes 100000 seeded random bytes into the files directory, which is also the provider's
        // dir.
        byte[] video = file("holiday.mp4", 100000);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        // The URI travels only as ClipData with an empty label, so the share screen must read the
        // clip rather than EXTRA_STREAM or the data field.
        share.setClipData(ClipData.newRawUri("", Uri.parse("content://gallery/holiday.mp4")));

        MainActivity main = open(MainActivity.class, send(share));
        Intent player = nextStarted(main, ControlActivity.class);
        MediaFile item = (MediaFile) player.getSerializableExtra("data");
        // The player gets the content URI itself, not a path to a copy of the file.
        assertEquals("content://gallery/holiday.mp4", item.getFilePath());
        // Building the control screen is the step that sends the media to the TV.
        open(ControlActivity.class, player);

        URL url = new URL(tv.getMedia().getUrl());
        assertEquals(8895, url.getPort());
        assertEquals("video/mp4", tv.getMedia().getMimeType());
        // The TV's URL is on port 8895 and returns exactly the bytes written, so the stream served
        // is the provider's file.
        assertArrayEquals(video, CastPlaybackTest.fetch(url));
    }

    @Test
    public void aVideoOpenedWithNoTvConnectedIsCastOnceATvIsPicked() throws Exception {
        byte[] video = file("lecture.mp4", 5000);
        Uri uri = Uri.fromFile(new File(app.getFilesDir(), "lecture.mp4"));

        // No TV is connected, so MainActivity shows the device picker instead of starting the
        // player.
        MainActivity main = open(MainActivity.class, send(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        DevicePickerTest.row(picker, "Kitchen").performClick();
        // Runs the connection work that clicking the Kitchen row posted.
        idle();

        assertTrue(MediaPlayerManager.getInstance().isConnected());
        open(ControlActivity.class, nextStarted(main, ControlActivity.class));
        // The TV player comes from the manager's device, because this test never holds the device
        // itself.
        TvPlayer tv = (TvPlayer) MediaPlayerManager.getInstance().getDevice().getCapability(MediaPlayer.class);
        URL url = new URL(tv.getMedia().getUrl());
        assertEquals(8895, url.getPort());
        assertArrayEquals(video, CastPlaybackTest.fetch(url));
    }

    @Test
    public void theSearchLaterRowCarriesTheSharedItemToAFreshMainScreen() {
        // The file is never written: this test checks only the hand-off, which does not open it.
        Uri uri = Uri.parse("file:///sdcard/lecture.mp4");

        MainActivity main = open(MainActivity.class, send(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")));
        DevicePickerTest.deviceList((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.search_later).performClick();

        // The fresh MainActivity gets the parsed share under "extra_ref_or_stream" with the same
        // URI, and the first main screen finishes.
        Intent again = nextStarted(main, MainActivity.class);
        assertEquals(uri, ((IntentParser.Results) again.getParcelableExtra("extra_ref_or_stream")).getUri());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSharedWebLinkOpensInTheBrowser() {
        connect();
        // A text share whose text is a web link.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/watch/1");

        MainActivity main = open(MainActivity.class, send(share));

        // MainActivity passes the link to WebBrowser under "extra_url".
        Intent browser = nextStarted(main, WebBrowser.class);
        assertEquals("https://example.org/watch/1", browser.getStringExtra("extra_url"));
    }

    @Test
    public void aShareWithNothingUsableOpensNothing() {
        connect();
        // A text share without text, an image share whose sender attached no file, and an "open
        // with" that names no file.
        Intent[] empty = {new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_SEND).setType("image/png"),
                new Intent(Intent.ACTION_VIEW).setType("video/mp4")};
        // Each intent goes straight to ShareActivity instead of through send, because send
        // requires a forward to MainActivity.
        for (Intent intent : empty) {
            ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, intent).setup();
            idle();
            assertTrue(share.get().isFinishing());
            assertNull(shadowOf(share.get()).getNextStartedActivity());
        }
        // None of the three intents puts media into the player manager.
        assertNull(MediaPlayerManager.getInstance().getCurrentMedia());
    }

    // ---- helpers ----

    /** Sends the intent to the app as another app would, and returns what the share screen opens. */
    private Intent send(Intent intent) {
        // Resolving through the package manager checks the manifest: exactly one activity,
        // ShareActivity, must accept the intent.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, targets.size());
        assertEquals(ShareActivity.class.getName(), targets.get(0).activityInfo.name);
        Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        idle();
        // The share screen finishes after handing on, so it does not stay in the back stack.
        assertTrue(share.isFinishing());
        Intent next = shadowOf(share).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, and the controller is kept so tearDown can
        // destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /** The next activity the screen started that is of the given type (ad screens are skipped). */
    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent next;
        // Each call removes one intent from the screen's queue, so intents for other screens are
        // dropped, and a later call for the same type finds only intents started after the one
        // returned here.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Reached when the queue empties without a match.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private TvPlayer connect() {
        ConnectableDevice device = DevicePickerTest.tv("Kitchen");
        // The idle after connect runs the connection's posted callbacks before the manager is
        // given the device, and the second idle runs what setting the device posted.
        device.connect();
        idle();
        MediaPlayerManager.getInstance().setDevice(device);
        idle();
        // The TvPlayer capability records the media sent to it, which the tests read back.
        return (TvPlayer) device.getCapability(MediaPlayer.class);
    }

    private byte[] file(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the name's hash gives the same bytes for the same name on every run.
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(new File(app.getFilesDir(), name).toPath(), bytes);
        return bytes;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work finishes before the next
        // step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
