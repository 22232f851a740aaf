package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaTitleHelper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The MediaStore the app queries: rows for content://media/external/{video,audio}/media. */
    public static class MediaStoreProvider extends ContentProvider {
        static final String[] VIDEO_COLUMNS = {"_id", "_data", "duration", "_size", "resolution", "width", "height", "mime_type"};
        static final String[] AUDIO_COLUMNS = {"_id", "_data", "duration", "_size", "artist", "is_music", "album_id", "mime_type"};
        static final List<Object[]> videos = new ArrayList<>();
        static final List<Object[]> audios = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean video = uri.getPath().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(video ? VIDEO_COLUMNS : AUDIO_COLUMNS);
            for (Object[] row : video ? videos : audios) {
                cursor.addRow(row);
            }
            return cursor;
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

    @Before
    public void setUp() throws Exception {
        MediaTitleHelper.clearVideoCache();
        MediaTitleHelper.clearAudioCache();
        MediaStoreProvider.videos.clear();
        MediaStoreProvider.audios.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private String file(String name) throws Exception {
        File f = folder.newFile(name);
        return f.getAbsolutePath();
    }

    private SearchActivity open(int type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.launch(host, type);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the keyword, presses the keyboard's search key and waits for the answer. */
    private RecyclerView search(SearchActivity activity, String keyword) throws Exception {
        EditText box = (EditText) activity.findViewById(R.id.edit_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        TextView text = (TextView) list.getChildAt(row).findViewById(id);
        assertNotNull(text);
        return text.getText().toString();
    }

    @Test
    public void wordInOneVideoTitleFindsJustThatVideo() throws Exception {
        MediaStoreProvider.videos.add(new Object[]{1, file("Holiday Trip.mp4"), 60000, 100, "1280x720", 1280, 720, "video/mp4"});
        MediaStoreProvider.videos.add(new Object[]{2, file("Work Meeting.mp4"), 90000, 100, "1280x720", 1280, 720, "video/mp4"});
        SearchActivity activity = open(0);

        RecyclerView list = search(activity, "holiday");

        assertEquals(1, list.getAdapter().getItemCount());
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

        RecyclerView list = search(activity, "song");

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning Song.mp3", rowText(list, 0, R.id.title));
        assertEquals("Ann", rowText(list, 0, R.id.subtitle));
    }
}
