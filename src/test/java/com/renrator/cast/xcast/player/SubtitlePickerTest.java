/*
 * Plays a local video on a connected device that takes WebVTT and picks the SRT file lying beside
 * it from the player screen's subtitle dialog. The test then follows the choice through three
 * places: the media the TV capability now holds, what the stream server serves for the subtitle
 * URL, and what SubtitleStore keeps for the video. The test connects a device and fills the shared
 * MediaPlayerManager. tearDown closes the screen, resets that manager, disconnects the device and
 * drains the main looper, so the next test starts from an idle player.
 */
package com.renrator.cast.xcast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.widget.ListView;

import com.renrator.cast.core.core.SubtitleInfo;
import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

import unnamed.InstaPrefs;
import unnamed.MediaFile;
import unnamed.SubtitleStore;

@RunWith(RobolectricTestRunner.class)
public class SubtitlePickerTest {

    /**
     * Assigned by the test and disconnected in tearDown.
     */
    private ConnectableDevice device;
    private ActivityController<ControlActivity> controller;

    /** Frees the stream server's port for the next test class, which may run in another sandbox. */
    @AfterClass
    public static void stopStreamServer() {
        StreamProxy.getInstance().stop();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // MediaPlayerManager is a singleton that outlives the test, so its media is cleared and
        // its state is set back to IDLE.
        MediaPlayerManager.getInstance().setMedia(null);
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        device.disconnect();
        // Runs anything that the calls above queued on the main looper before the next test
        // begins.
        idle();
    }

    @Test
    public void srtBesideTheVideoIsOfferedAndReachesAVttTvAsVtt() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A returning user: the player screen shows no animated first-use guide.
        InstaPrefs.getPrefs(app).edit().putBoolean("new_user", false).apply();
        // The Chromecast stand-in takes WebVTT subtitles, not SRT.
        device = new ConnectableDevice("tv-2", "Kitchen", "Chromecast");
        device.connect();
        idle();
        MediaPlayerManager.getInstance().setDevice(device);
        // The capability whose current media shows, at the end, what subtitle reached the TV.
        TvPlayer tv = device.getCapability(TvPlayer.class);

        File folder = new File(app.getFilesDir(), "Holiday");
        folder.mkdirs();
        File video = write(new File(folder, "beach.mp4"), "....");
        File srt = write(new File(folder, "beach.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        // A file in the folder that is not a subtitle; the dialog must leave it out, which keeps
        // its count at 2.
        write(new File(folder, "notes.txt"), "not a subtitle");
        MediaFile media = new MediaFile();
        media.setFilePath(video.getAbsolutePath());
        media.setTitle("Beach");

        controller = Robolectric.buildActivity(ControlActivity.class,
                new Intent(app, ControlActivity.class).putExtra("data", media).putExtra("playing_type", 0))
                .setup();
        idle();
        controller.get().findViewById(R.id.subtitle).performClick();
        idle();

        // The first entry turns subtitles off, and the only other entry is the SRT; neither
        // beach.mp4 nor notes.txt is offered.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        assertEquals(app.getString(R.string.subtitle_none), list.getItemAtPosition(0));
        assertEquals("beach.srt", list.getItemAtPosition(1));
        // Index 1 is beach.srt, since index 0 is the "none" entry.
        shadowOf(list).performItemClick(1);
        idle();

        SubtitleInfo subtitle = tv.getMedia().getSubtitleInfo();
        assertEquals("text/vtt", subtitle.getMimeType());
        // Only the port of the stream server is checked, not the host, because the address the
        // device is given may vary.
        assertTrue(subtitle.getUrl().contains(":8895/"));
        String served = servedByStreamServer(subtitle.getUrl());
        assertTrue(served.startsWith("WEBVTT"));
        // SRT writes milliseconds after a comma and WebVTT after a period, so 00:00:01,000 must
        // come back as 00:00:01.000.
        assertTrue(served.contains("00:00:01.000 --> 00:00:02.000"));

        // The choice is remembered for this video's path: the SRT's path, together with 1, the
        // index that was picked in the dialog.
        Pair<String, Integer> kept = new SubtitleStore().findSubtitle(video.getAbsolutePath());
        assertEquals(srt.getAbsolutePath(), kept.first);
        assertEquals(1, (int) kept.second);
    }

    /**
     * What the stream server answers for the URL's path. It is asked directly rather than over
     * the network, so another process holding the port cannot answer in its place.
     */
    private static String servedByStreamServer(String url) throws IOException {
        final String path = new URL(url).getPath();
        // A dynamic proxy stands in for the HTTP session: getUri gives the URL's path, getHeaders
        // gives an empty map so no Range is sent, and every other method returns null.
        NanoHTTPD.IHTTPSession request = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(
                NanoHTTPD.IHTTPSession.class.getClassLoader(), new Class<?>[]{NanoHTTPD.IHTTPSession.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getUri")) {
                        return path;
                    }
                    return method.getName().equals("getHeaders") ? new HashMap<String, String>() : null;
                });
        NanoHTTPD.Response response = StreamProxy.getInstance().serve(request);
        // With no Range header, a served subtitle must be a plain 200 and not a partial answer.
        assertEquals(NanoHTTPD.Response.Status.OK, response.getStatus());
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until -1 so the whole converted subtitle is collected before it is decoded as
            // UTF-8.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the same file so a caller can create it and keep a reference in one step.
     */
    private static File write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
