/*
 * Tests the media library screens under Robolectric against a MediaStore provider whose static row
 * lists each test fills before it opens MainActivity. The helpers create real empty files under
 * external storage and add matching video, song or photo rows. They then wait for the shown
 * fragment's RecyclerView to fill by idling the main looper and sleeping in turn, since rows may
 * arrive only after setup returns. SdCard serves a removable volume and the documents provider
 * behind it over real files, so a delete made through a tree URI acts on disk. setUp clears the
 * static title caches and the provider's lists, which outlive each test, and grants the storage
 * permissions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.SearchActivity;
import com.renrator.xplayer.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** The MediaStore the app queries: rows for content://media/external/{video,audio,images}/media. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Column order of every video row; video() builds its arrays in this same order.
         */
        static final String[] VIDEO_COLUMNS = {"_id", "_data", "duration", "_size", "resolution", "width", "height", "mime_type"};
        /**
         * Song rows follow this order, as song() builds them.
         */
        static final String[] AUDIO_COLUMNS = {"_id", "_data", "duration", "_size", "artist", "is_music", "album_id", "mime_type"};
        /**
         * Static so that tests can add rows before the app queries them; setUp clears both lists
         * because they outlive each test.
         */
        public static final List<Object[]> videos = new ArrayList<>();
        public static final List<Object[]> audios = new ArrayList<>();
        static final String[] IMAGE_COLUMNS = {"_id", "_data", "_size", "mime_type"};
        static final List<Object[]> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Image URIs are checked first, and an /images/ path gets the image columns and rows.
            if (uri.getPath().contains("/images/")) {
                MatrixCursor cursor = new MatrixCursor(IMAGE_COLUMNS);
                for (Object[] row : images) {
                    cursor.addRow(row);
                }
                return cursor;
            }
            boolean video = uri.getPath().contains("/video/");
            // Projection, selection, arguments and sort order are ignored: every row of the list
            // comes back, in the order it was added.
            MatrixCursor cursor = new MatrixCursor(video ? VIDEO_COLUMNS : AUDIO_COLUMNS);
            for (Object[] row : video ? videos : audios) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * getType, insert, delete and update change nothing; they answer null or zero rows.
         */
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
     * The SD card as a removable volume whose files refuse a direct delete (as on a device), and
     * its document tree as the storage provider serves it: a document id is the file's path. It
     * takes the media store's empty answers to what the app does not ask of it.
     */
    public static class SdCard extends MediaStoreProvider {
        /**
         * Authority of the external storage documents provider, under which mount registers this
         * class.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /** While set, listing a folder waits for it: a slow card. */
        static CountDownLatch slow;

        /** Mounts the folder as the SD card and grants the app its subfolder's tree. */
        public static void mount(File card, File granted) {
            StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
            // The volume is mounted, removable and not primary, and belongs to the user of uid 0.
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", card, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(false).setIsRemovable(true).build());
            // Clears a latch an earlier test may have left, so that listings do not wait.
            slow = null;
            Robolectric.setupContentProvider(SdCard.class, AUTHORITY);
            // The tree's document id is the granted folder's path; e.g. granting card/Movies
            // saves, under "sd_uri", a tree URI whose id is that path.
            AppPrefs.saveString("sd_uri", DocumentsContract.buildTreeDocumentUri(AUTHORITY, granted.getPath()).toString());
        }

        /** A file on the card: a folder with content, so that File.delete() fails on it. */
        public static File file(File card, String path) throws Exception {
            File f = new File(card, path);
            // The child folder makes f a non-empty directory, which File.delete() does not remove;
            // so a "clip.mp4" made here is really a folder.
            new File(f, "content").mkdirs();
            return f;
        }

        /** Waits until the app's background work started before this call has ended. */
        public static void awaitBackground() throws Exception {
            // First what the main thread has queued, such as a dialog's button click, starts.
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            // The marker task counts down when the app's background runner reaches it.
            MyApplication.getInstance().runInBackground(done::countDown);
            // The main looper keeps running meanwhile, as the background work may wait on it.
            do {
                // Polls every 10 ms and idles the main looper between waits, so background work
                // that waits on the main thread can go on.
                shadowOf(Looper.getMainLooper()).idle();
            } while (!done.await(10, TimeUnit.MILLISECONDS));
            // Runs whatever the background work posted to the main thread last.
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // Only folder listings wait for the slow latch, for at most 10 seconds; after that
                // the listing goes on even if the latch was never released.
                if (slow != null && uri.getPath().endsWith("/children")) {
                    slow.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // query cannot throw a checked exception, so an interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // The document id is the file's path, so the File is built straight from it.
            File doc = new File(DocumentsContract.getDocumentId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            // A .../children URI gives one row per child of the folder; any other URI gives a
            // single row for the document itself.
            for (File f : uri.getPath().endsWith("/children") ? doc.listFiles() : new File[]{doc}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The display name column gets the file's name and every other column gets its
                    // path; e.g. card/Music/clip.mp4 with projection [document_id, _display_name]
                    // gives [".../card/Music/clip.mp4", "clip.mp4"].
                    row[i] = DocumentsContract.Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? f.getName() : f.getPath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is called, the document in the extras' URI is deleted with
            // everything it holds, and null is returned.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            deleteAll(new File(DocumentsContract.getDocumentId(uri)));
            return null;
        }

        private static void deleteAll(File f) {
            // Children are deleted first, so each folder is empty when its own delete runs;
            // listFiles gives null for a plain file, which ends the recursion.
            File[] children = f.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                deleteAll(children[i]);
            }
            f.delete();
        }
    }

    /**
     * Set by each test that opens MainActivity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaTitleHelper.clearVideoCache();
        MediaTitleHelper.clearAudioCache();
        // The image list has no clear call; another test class may have filled it.
        Field imageCache = MediaTitleHelper.class.getDeclaredField("imageCache");
        imageCache.setAccessible(true);
        imageCache.set(null, null);
        MediaStoreProvider.videos.clear();
        MediaStoreProvider.audios.clear();
        MediaStoreProvider.images.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the app reads the files without asking
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File file(String folder, String name) throws Exception {
        return file(Environment.getExternalStorageDirectory(), folder, name);
    }

    /**
     * Existing folders and files are reused, since the results of mkdirs and createNewFile are not
     * checked.
     */
    private static File file(File root, String folder, String name) throws Exception {
        File dir = new File(root, folder);
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    private static void video(int id, File f) {
        // Duration 5000, size 100, 1280x720 and video/mp4, in VIDEO_COLUMNS order.
        MediaStoreProvider.videos.add(new Object[]{id, f.getAbsolutePath(), 5000, 100, "1280x720", 1280, 720, "video/mp4"});
    }

    private static void song(int id, File f) {
        // Duration 180000, artist "Ann", is_music 1 and album 7, in AUDIO_COLUMNS order.
        MediaStoreProvider.audios.add(new Object[]{id, f.getAbsolutePath(), 180000, 100, "Ann", 1, 7, "audio/mpeg"});
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the shown fragment's list holds at least the given rows. */
    private RecyclerView waitForList(Class<?> type, int rows) throws Exception {
        RecyclerView list = null;
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds, before it gives up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = shown();
            // A fragment of another type does not count, e.g. the folder list that is still shown
            // while the file list is coming.
            if (type.isInstance(f) && f.getView() != null) {
                list = (RecyclerView) f.getView().findViewById(R.id.list);
                // Both the adapter's count and the laid-out children must reach the number, so
                // callers can read those rows through their view holders.
                if (list.getAdapter() != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() >= rows) {
                    return list;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no list of " + rows + " rows in " + type.getSimpleName() + ", shown: " + shown());
    }

    private static String text(RecyclerView list, int position, int id) {
        // The position must be laid out; otherwise there is no view holder to read.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Adapter position of the row whose view with the given id shows the text. */
    private static int rowOf(RecyclerView list, int id, String value) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions that are not laid out have no holder and are skipped, and the first
            // matching row wins.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView view = holder == null ? null : (TextView) holder.itemView.findViewById(id);
            if (view != null && value.equals(view.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + value);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only laid-out rows are read, in screen order, and rows without a title view are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the row's menu button and chooses the item with the given title in the popup. */
    public static void chooseFromRowMenu(RecyclerView list, int position, String title) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more).performClick();
        // The idle lets the popup menu show before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView menu = findListView(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Menu items are matched by their toString() text.
            if (title.equals(menu.getAdapter().getItem(i).toString())) {
                // No item view is passed; the list reports a click at that position and id.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findListView(View view) {
        // Depth-first search that returns the first ListView in the tree, or null if there is
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the app on its Video section, then the folder of the given name. */
    private RecyclerView openVideoFolder(String folder) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rows is the count the tests with a single video folder reach; the wanted folder's
        // row is then tapped by its title.
        RecyclerView folders = waitForList(VideoFragment.class, 3);
        folders.findViewHolderForAdapterPosition(rowOf(folders, R.id.title, folder)).itemView.performClick();
        // Waits for the opened folder's file list to show at least one row.
        return waitForList(VideoListFragment.class, 1);
    }

    @Test
    public void videosSongsAndPhotosShowUnderTheirFolders() throws Exception {
        video(1, file("DCIM", "a.mp4"));
        video(2, file("Movies", "b.mp4"));
        video(3, file("Movies", "c.mp4"));
        song(4, file("Music", "song.mp3"));
        MediaStoreProvider.images.add(new Object[]{5, file("Pictures", "x.jpg").getAbsolutePath(), 100, "image/jpeg"});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Four rows hold the two video folders, DCIM and Movies; songs and photos do not add
        // folders here.
        RecyclerView folders = waitForList(VideoFragment.class, 4);
        assertEquals(4, folders.getAdapter().getItemCount());
        // Row 1 shows 3, the number of all three videos across both folders.
        assertEquals("3", text(folders, 1, R.id.num));
        assertEquals("1", text(folders, rowOf(folders, R.id.title, "DCIM"), R.id.num));
        assertEquals("2", text(folders, rowOf(folders, R.id.title, "Movies"), R.id.num));

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // The drawer's audio entry switches the container to the audio folders.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.audio));
        // Three rows with a single song folder, Music.
        RecyclerView audioFolders = waitForList(AudioFolderFragment.class, 3);
        assertEquals(3, audioFolders.getAdapter().getItemCount());
        int music = rowOf(audioFolders, R.id.title, "Music");
        assertEquals("1", text(audioFolders, music, R.id.num));
        audioFolders.findViewHolderForAdapterPosition(music).itemView.performClick();
        RecyclerView songs = waitForList(AudioListFragment.class, 1);
        assertTrue(titles(songs).contains("song.mp3"));

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.image));
        RecyclerView photoFolders = waitForList(PhotoFragment.class, 2);
        // The photo folder's count reads "1 photos" for its single image.
        assertEquals("1 photos", text(photoFolders, rowOf(photoFolders, R.id.name, "Pictures"), R.id.num));
    }

    @Test
    public void openingAFolderListsItsFiles() throws Exception {
        video(1, file("DCIM", "a.mp4"));
        video(2, file("Movies", "b.mp4"));
        video(3, file("Movies", "c.mp4"));

        RecyclerView list = openVideoFolder("Movies");

        List<String> titles = titles(list);
        assertEquals(2, titles.size());
        assertTrue(titles.contains("b.mp4"));
        assertTrue(titles.contains("c.mp4"));
        // The action bar takes the opened folder's name.
        assertEquals("Movies", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void deleteRemovesTheFileFromDiskAndList() throws Exception {
        File doomed = file("Movies", "b.mp4");
        video(1, doomed);
        video(2, file("Movies", "c.mp4"));
        RecyclerView list = openVideoFolder("Movies");

        chooseFromRowMenu(list, rowOf(list, R.id.title, "b.mp4"), "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the delete; the file and its row go away afterwards.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First waits up to five seconds for the file to leave the disk.
        for (int i = 0; i < 500 && doomed.exists(); i++) {
            Thread.sleep(10);
        }
        // Then idles up to a hundred rounds until the list no longer shows the row.
        for (int i = 0; i < 100 && titles(list).contains("b.mp4"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(doomed.exists());
        assertEquals(1, titles(list).size());
        assertEquals("c.mp4", titles(list).get(0));
    }

    /** Search posts the deleted path on TextHolder's bus; the open folder list drops that item. */
    @Test
    public void deleteFromSearchReachesTheOpenListThroughTheBus() throws Exception {
        File doomed = file("Movies", "b.mp4");
        video(1, doomed);
        File kept = file("Movies", "c.mp4");
        video(2, kept);
        RecyclerView list = openVideoFolder("Movies");

        // onDeleted is called on a newly built search screen, and the checks follow without
        // idling, so the open list must drop the item by the time the call returns.
        Robolectric.buildActivity(SearchActivity.class).setup().get().onDeleted(doomed);

        // The adapter's items are read rather than the shown rows, so the check does not depend on
        // a new layout pass.
        List<MediaItem> items = ((ClickableListAdapter<MediaItem>) list.getAdapter()).getItems();
        assertEquals(1, items.size());
        assertEquals(kept.getAbsolutePath(), items.get(0).getFilePath());
    }

    @Test
    public void playOnPhoneStartsThePlayerWithThatFileThenGoesOnThroughTheFolder() throws Exception {
        // b.mp4 is created and its folder is kept for building the expected paths.
        File movies = file("Movies", "b.mp4").getParentFile();
        video(1, new File(movies, "b.mp4"));
        video(2, file("Movies", "c.mp4"));
        RecyclerView list = openVideoFolder("Movies");
        // The titles are taken in shown order, so the test plays the first shown file and expects
        // the second next, whatever order the list sorts in.
        List<String> titles = titles(list);

        chooseFromRowMenu(list, rowOf(list, R.id.title, titles.get(0)), "Play on phone");

        // Robolectric records the player's start intent without launching it, so the player is
        // built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = findVideoView(player.getWindow().getDecorView());
        assertEquals(new File(movies, titles.get(0)).getAbsolutePath(), shadowOf(video).getVideoPath());

        // The video ends: the next one of the folder plays; after the last, the player stops.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // After the first completion the second file plays and gives the screen its title.
        assertEquals(new File(movies, titles.get(1)).getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(titles.get(1), player.getTitle().toString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // A second completion, at the end of the folder, leaves the last file's path in place.
        assertEquals(new File(movies, titles.get(1)).getAbsolutePath(), shadowOf(video).getVideoPath());
    }

    @Test
    public void gridButtonSwitchesTheListToAGrid() throws Exception {
        video(1, file("Movies", "b.mp4"));
        video(2, file("Movies", "c.mp4"));
        RecyclerView list = openVideoFolder("Movies");

        // The grid menu entry replaces the adapter and the layout manager of the same
        // RecyclerView.
        shadowOf(activity).clickMenuItem(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.getAdapter() instanceof VideoGridAdapter);
        // Three columns, and the choice is saved as LayoutModeIndex 1.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, DefaultPrefs.loadInt("LayoutModeIndex", 0));
        List<String> titles = titles(list);
        assertTrue(titles.contains("b.mp4"));
        assertTrue(titles.contains("c.mp4"));
    }

    /** Six videos fill two rows of three; the second row is the last and takes the bottom edge. */
    @Test
    public void gridGivesAFullLastRowTheBottomEdge() throws Exception {
        for (int i = 1; i <= 6; i++) {
            video(i, file("Movies", i + ".mp4"));
        }
        RecyclerView list = openVideoFolder("Movies");

        shadowOf(activity).clickMenuItem(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();

        // Six items in three columns put positions 3 to 5 in the second and last row, so position
        // 5 gets the 8 dp bottom edge, converted to pixels.
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(DisplayUtils.dpToPx(activity, 8.0F), list.getLayoutManager().getBottomDecorationHeight(last.itemView));
    }

    @Test
    public void fileExplorerBrowsesStorageFolders() throws Exception {
        // The explorer lists the storage root it read once, at its first use.
        File root = new File(StorageRoots.rootPath);
        // Files go under the root the explorer reads, not under the external storage folder the
        // other tests use.
        file(root, "Movies", "b.mp4");
        file(root, "Movies", "c.mp4");
        // The DCIM video gives the Video section the three rows waitForList asks for.
        video(1, file("DCIM", "a.mp4"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView folders = waitForList(VideoFragment.class, 3);

        // Position 0 of the Video section opens the file explorer.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView roots = waitForList(FileBrowserFragment.class, 1);
        roots.findViewHolderForAdapterPosition(rowOf(roots, R.id.title, "Internal storage")).itemView.performClick();
        // The storage root lists at least two entries.
        RecyclerView storage = waitForList(FileBrowserFragment.class, 2);
        int movies = rowOf(storage, R.id.name, "Movies");
        // Movies holds two files, shown as "2 items".
        assertEquals("2 items", text(storage, movies, R.id.count));
        storage.findViewHolderForAdapterPosition(movies).itemView.performClick();
        RecyclerView files = waitForList(FileBrowserFragment.class, 2);

        assertEquals(2, files.getAdapter().getItemCount());
        // rowOf throws when no row shows the name, so these calls are the checks.
        rowOf(files, R.id.name, "b.mp4");
        rowOf(files, R.id.name, "c.mp4");
    }

    /** A failed read that holds its load until released, so the load ends after its row was rebound. */
    static class HeldFailure extends IllegalArgumentException {
        /**
         * Counted down by the test to let the blocked thread go on.
         */
        final CountDownLatch release = new CountDownLatch(1);

        /**
         * If the app prints this failure's stack trace, the printing thread waits here until
         * release, which holds a.mov's load open.
         */
        @Override
        public void printStackTrace() {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Lets the loads of the pool end and runs what they post to the main thread. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of a 10 ms sleep and an idle, about 300 ms, for background loads to finish
        // and post their results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRecycledExplorerRowShowsOnlyItsNewFilesDetails() throws Exception {
        // Clips holds a.mov, b.mp4, notes.txt and the folder sub with its one file x, which makes
        // four rows.
        File old = file("Clips", "a.mov");
        String current = file("Clips", "b.mp4").getAbsolutePath();
        file("Clips", "notes.txt");
        file("Clips/sub", "x");
        // Only b.mp4 gets metadata: 7000 ms long, 640 by 480.
        ShadowMediaMetadataRetriever.addMetadata(current, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        ShadowMediaMetadataRetriever.addMetadata(current, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(current, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showFragment(FileBrowserFragment.forFolder(old.getParentFile()), true);
        RecyclerView list = waitForList(FileBrowserFragment.class, 4);
        settle();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made outside the list's own recycling, so only the test decides what it is
        // bound to.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        TextView count = (TextView) row.itemView.findViewById(R.id.count);
        TextView resolution = (TextView) row.itemView.findViewById(R.id.resolution);
        HeldFailure failure = new HeldFailure();
        // Reading a.mov throws the held failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(old.getAbsolutePath()), failure);

        // The row is rebound to b.mp4 while the loads for a.mov still run; then they end.
        adapter.bindViewHolder(row, rowOf(list, R.id.name, "a.mov"));
        adapter.bindViewHolder(row, rowOf(list, R.id.name, "b.mp4"));
        settle();
        // Releasing the failure lets a.mov's load end only now, after b.mp4's details are shown.
        failure.release.countDown();
        settle();
        // 7000 ms shows as 00:07, and the late a.mov load did not replace it.
        assertEquals("00:07", count.getText().toString());
        // The extension, three spaces, then width x height.
        assertEquals("mp4   640x480", resolution.getText().toString());

        adapter.bindViewHolder(row, rowOf(list, R.id.name, "notes.txt"));
        // A text file shows neither a duration nor a resolution.
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, resolution.getVisibility());

        adapter.bindViewHolder(row, rowOf(list, R.id.name, "b.mp4"));
        // Rebinding from a video to a folder: the count becomes the folder's item count, "1 item"
        // for x.
        adapter.bindViewHolder(row, rowOf(list, R.id.name, "sub"));
        settle();
        assertEquals("1 item", count.getText().toString());
        ImageView icon = (ImageView) row.itemView.findViewById(R.id.icon);
        // The folder row shows the placeholder folder drawable.
        assertEquals(R.drawable.folder_folder_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Deleting an SD card video whose folder is outside the granted tree leaves that tree's files alone. */
    @Test
    public void deletingAnSdCardVideoKeepsTheSameNamedFileOfTheGrantedFolder() throws Exception {
        // The card is a folder under the app's files dir.
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        // A plain file in the granted Movies folder that has the same name as the video to be
        // deleted.
        File other = file(card, "Movies", "clip.mp4");
        // The video to delete sits in Music, outside the granted tree, and File.delete() fails on
        // it.
        File doomed = SdCard.file(card, "Music/clip.mp4");
        SdCard.mount(card, other.getParentFile());
        video(1, doomed);
        video(2, file("DCIM", "a.mp4"));
        // Two video folders, Music and DCIM.
        RecyclerView list = openVideoFolder("Music");

        chooseFromRowMenu(list, rowOf(list, R.id.title, "clip.mp4"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the delete's background work to end before the files are checked.
        SdCard.awaitBackground();

        assertTrue(other.exists());
        assertTrue(doomed.exists());
    }

    @Test
    public void leavingTheListWhileAnSdCardDeleteRunsDoesNotCrash() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        File doomed = SdCard.file(card, "Music/clip.mp4");
        // The granted Movies folder is also made as a non-empty folder.
        SdCard.mount(card, SdCard.file(card, "Movies"));
        video(1, doomed);
        video(2, file("DCIM", "a.mp4"));
        RecyclerView list = openVideoFolder("Music");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run; the old
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // From here on, each folder listing on the card blocks until the latch is released.
            SdCard.slow = new CountDownLatch(1);
            chooseFromRowMenu(list, rowOf(list, R.id.title, "clip.mp4"), "Delete");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
            // The app leaves the Video list for the audio section while the delete is still
            // waiting.
            activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.audio));
            shadowOf(Looper.getMainLooper()).idle();
            // Releasing the latch lets the delete go on after its list is gone.
            SdCard.slow.countDown();
            SdCard.awaitBackground();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // Compared with an empty list, so a failure shows what was thrown.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    private static VideoView findVideoView(View view) {
        // Depth-first search that returns the first VideoView in the tree, or null if there is
        // none.
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideoView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
