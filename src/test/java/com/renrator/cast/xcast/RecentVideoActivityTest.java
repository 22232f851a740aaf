/*
 * Tests the recent-videos screen over RecentStore entries. The first test casts a video through
 * ControlActivity with a connected device, so the player records it. The others write entries
 * directly with castVideo. open() launches RecentVideoActivity through its own start() from a host
 * activity and builds it from the captured intent. In the list, child 0 is a date header and child
 * 1 the video. Tapping today's video reopens ControlActivity; an older one sends an unpaid user to
 * PremiumActivity; deleting an SD-card video is checked against a same-named file in the granted
 * folder.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.io.File;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.InstaPrefs;
import unnamed.MediaLibraryTest;
import unnamed.MediaFile;
import unnamed.MediaItem;
import unnamed.RecentStore;

@RunWith(RobolectricTestRunner.class)
public class RecentVideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // MediaPlayerManager is one instance for the whole process, so the device set by a test is
        // cleared.
        MediaPlayerManager.getInstance().setDevice(null);
    }

    /** Stores the entry the player writes when it casts a video, at the given time. */
    private void castVideo(String name, long time) throws Exception {
        // Creates a real file in the temporary folder, so the entry's path exists.
        castVideo(folder.newFile(name).getAbsolutePath(), name, time);
    }

    private static void castVideo(String path, String name, long time) {
        RecentStore.RecentItem item = new RecentStore.RecentItem();
        item.path = path;
        item.title = name;
        item.mime = "video/mp4";
        item.resolution = "1280x720";
        item.duration = 60000;
        item.time = time;
        // Only the path, title and time vary between calls; the other fields are fixed.
        new RecentStore().addRecent(item);
    }

    private RecentVideoActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecentVideoActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        RecentVideoActivity activity = Robolectric.buildActivity(RecentVideoActivity.class, intent).setup().get();
        // Lets the list finish loading before the tests read its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads laid-out child views, so the row index follows what is on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void castVideoShowsUnderTodayAndCastsAgain() throws Exception {
        ConnectableDevice tv = new ConnectableDevice("tv-1", "Living Room", "DLNA");
        // The device is connected and set on the manager before ControlActivity is built, so
        // opening the player casts the file.
        tv.connect();
        MediaPlayerManager.getInstance().setDevice(tv);
        MediaFile video = new MediaFile();
        String path = folder.newFile("Holiday Trip.mp4").getAbsolutePath();
        video.setFilePath(path);
        video.setTitle("Holiday Trip.mp4");
        // Casting it from the player screen records it (the new-user guide left out).
        InstaPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("new_user", false).apply();
        Intent cast = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class).putExtra("data", video);
        // The activity runs through its whole lifecycle; the recent entry must exist by the time
        // it is destroyed.
        Robolectric.buildActivity(ControlActivity.class, cast).setup().pause().stop().destroy();

        RecentVideoActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        // Two children: the "Today - " header and the cast video.
        assertEquals(2, list.getChildCount());
        assertTrue(text(list, 0, R.id.time).startsWith("Today - "));
        assertEquals("Holiday Trip.mp4", text(list, 1, R.id.title));

        list.getChildAt(1).performClick();
        Intent control = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(path, ((MediaItem) control.getSerializableExtra("data")).getFilePath());
    }

    @Test
    public void videoFromEarlierDayIsGatedForUnpaidUser() throws Exception {
        // Three days before now, so it falls under an earlier-day header.
        castVideo("Old Clip.mp4", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS);

        RecentVideoActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        assertFalse(text(list, 0, R.id.time).startsWith("Today"));
        assertEquals("Old Clip.mp4", text(list, 1, R.id.title));

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The tap opens the premium screen instead of the player.
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A video on the SD card whose folder is outside the granted tree leaves that tree's files alone. */
    @Test
    public void deletingAnSdCardVideoKeepsTheSameNamedFileOfTheGrantedFolder() throws Exception {
        File card = folder.newFolder("card");
        // Movies is the granted tree and holds a file named clip.mp4; the cast video has the same
        // name but sits under Music on the card.
        File granted = new File(card, "Movies");
        File other = new File(granted, "clip.mp4");
        other.getParentFile().mkdirs();
        other.createNewFile();
        File video = MediaLibraryTest.SdCard.file(card, "Music/clip.mp4");
        MediaLibraryTest.SdCard.mount(card, granted);
        castVideo(video.getAbsolutePath(), "clip.mp4", System.currentTimeMillis());
        RecentVideoActivity activity = open();

        // Picks Delete from row 1's menu, then confirms it with the dialog's positive button.
        MediaLibraryTest.chooseFromRowMenu((RecyclerView) activity.findViewById(R.id.recyclerView), 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the background delete before checking the files.
        MediaLibraryTest.SdCard.awaitBackground();

        assertTrue(other.exists());
        // Neither file is removed: not the granted folder's namesake, nor the video outside that
        // tree.
        assertTrue(video.exists());
    }
}
