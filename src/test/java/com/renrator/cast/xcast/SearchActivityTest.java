/*
 * Tests the search screen opened from the main screen's Video or Audio section. Media rows come
 * from MediaStoreProvider's static lists, registered under the "media" authority. setUp clears the
 * title caches and those lists, grants storage permissions, names one TV and starts discovery;
 * tearDown clears the player's device and restores the property. search() types a keyword, fires
 * the keyboard's search action, and polls the progress bar until the background query ends. Tests
 * check matches, the empty state, song subtitles, adding a song to the queue from its menu, and
 * casting a result on the picked TV.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.MediaItem;
import unnamed.MediaLibraryTest.MediaStoreProvider;
import unnamed.MediaTitleHelper;
import unnamed.PlaylistQueue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The property's value before setUp changed it; null means it was unset, and tearDown then
     * clears it.
     */
    private String previousTvs;

    @Before
    public void setUp() throws Exception {
        // The caches and provider lists are static and would otherwise carry titles and rows over
        // from earlier tests.
        MediaTitleHelper.clearVideoCache();
        MediaTitleHelper.clearAudioCache();
        MediaStoreProvider.videos.clear();
        MediaStoreProvider.audios.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The TV the app finds on the network (discovery reads the setting when it starts).
        previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Kitchen:Chromecast");
        // Discovery finds "Kitchen", the TV the casting test later picks in the device dialog.
        DiscoveryManager.getInstance().start();
    }

    @After
    public void tearDown() {
        // The player manager is a process-wide singleton; other tests name their own TVs.
        MediaPlayerManager.getInstance().setDevice(null);
        if (previousTvs == null) {
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        } else {
            System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
        }
    }

    private String file(String name) throws Exception {
        File f = folder.newFile(name);
        return f.getAbsolutePath();
    }

    /** Opens the Video (0) or Audio (1) section of the main screen and taps its Search button. */
    private SearchActivity open(int type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only 1 switches to the Audio section through the drawer's audio item; any other value
        // leaves the Video section shown at start.
        if (type == 1) {
            NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.audio));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The search menu item starts SearchActivity; the shadow captures the intent and the
        // screen is built from it.
        shadowOf(main).clickMenuItem(R.id.search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the keyword, presses the keyboard's search key and waits for the answer. */
    private RecyclerView search(SearchActivity activity, String keyword) throws Exception {
        EditText box = (EditText) activity.findViewById(R.id.edit_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = activity.findViewById(R.id.progressBar);
        // At most 500 rounds of 10 ms of real sleep, about 5 s, idling the main looper each round
        // so results from the background query are delivered; the loop ends once the bar is no
        // longer VISIBLE.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the bar is still visible after the limit, or was only made INVISIBLE.
        assertEquals(View.GONE, progress.getVisibility());
        // One more idle lets the list bind and lay out the delivered results.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        TextView text = (TextView) list.getChildAt(row).findViewById(id);
        // Fails with an assertion rather than a NullPointerException when the row has no view with
        // that id.
        assertNotNull(text);
        return text.getText().toString();
    }

    @Test
    public void wordInOneVideoTitleFindsJustThatVideo() throws Exception {
        MediaStoreProvider.videos.add(new Object[]{1, file("Holiday Trip.mp4"), 60000, 100, "1280x720", 1280, 720, "video/mp4"});
        MediaStoreProvider.videos.add(new Object[]{2, file("Work Meeting.mp4"), 90000, 100, "1280x720", 1280, 720, "video/mp4"});
        SearchActivity activity = open(0);

        // The keyword is lower case and the title "Holiday Trip.mp4" has a capital, so matching
        // ignores case.
        RecyclerView list = search(activity, "holiday");

        assertEquals(1, list.getAdapter().getItemCount());
        // Both the adapter and the laid-out children hold one row, so the non-matching title is
        // not shown.
        assertEquals(1, list.getChildCount());
        assertEquals("Holiday Trip.mp4", rowText(list, 0, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void wordInNoTitleShowsTheEmptyState() throws Exception {
        MediaStoreProvider.videos.add(new Object[]{1, file("Holiday Trip.mp4"), 60000, 100, "1280x720", 1280, 720, "video/mp4"});
        MediaStoreProvider.videos.add(new Object[]{2, file("Work Meeting.mp4"), 90000, 100, "1280x720", 1280, 720, "video/mp4"});
        SearchActivity activity = open(0);

        RecyclerView list = search(activity, "zebra");

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void musicSearchFindsSongsByTitle() throws Exception {
        MediaStoreProvider.audios.add(new Object[]{1, file("Morning Song.mp3"), 200000, 100, "Ann", 1, 7, "audio/mpeg"});
        MediaStoreProvider.audios.add(new Object[]{2, file("Night Tune.mp3"), 180000, 100, "Bob", 1, 8, "audio/mpeg"});
        SearchActivity activity = open(1);

        // Only "Morning Song.mp3" contains "song"; "Night Tune.mp3" is left out.
        RecyclerView list = search(activity, "song");

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning Song.mp3", rowText(list, 0, R.id.title));
        // The song's subtitle shows the "Ann" value from its provider row.
        assertEquals("Ann", rowText(list, 0, R.id.subtitle));
    }

    @Test
    public void aSongsMenuAddsItToTheQueue() throws Exception {
        String path = file("Morning Song.mp3");
        MediaStoreProvider.audios.add(new Object[]{1, path, 200000, 100, "Ann", 1, 7, "audio/mpeg"});
        SearchActivity activity = open(1);
        RecyclerView list = search(activity, "song");
        // PlaylistQueue is one instance for the whole process; it is cleared after the search, so
        // position 0 can only be the item added from the menu.
        PlaylistQueue.getInstance().clearItems();

        list.getChildAt(0).findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's more button opens a popup whose content view is a ListView; entry 1 is "add to
        // queue".
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.add_to_queue), menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));

        assertEquals(path, PlaylistQueue.getInstance().getItem(0).getFilePath());
    }

    @Test
    public void tappedResultIsCastOnTheTvPickedForIt() throws Exception {
        String path = file("Holiday Trip.mp4");
        MediaStoreProvider.videos.add(new Object[]{1, path, 60000, 100, "1280x720", 1280, 720, "video/mp4"});
        SearchActivity activity = open(0);
        RecyclerView list = search(activity, "holiday");

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the result opens the device picker; choosing Kitchen starts ControlActivity with
        // the tapped file.
        DevicePickerTest.row((AlertDialog) ShadowDialog.getLatestDialog(), "Kitchen").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent control = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(path, ((MediaItem) control.getSerializableExtra("data")).getFilePath());
    }
}
