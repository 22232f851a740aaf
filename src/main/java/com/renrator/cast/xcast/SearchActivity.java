/*
 * Picks a search provider from the "type" extra and shows that provider's adapter in a vertical
 * RecyclerView. The keyboard's search action passes the trimmed keyword to the provider. Its
 * callback clears the list and shows progress at the start, appends items as they arrive, and
 * replaces the rows with the full result at the end. A tap puts all current results in the
 * playlist and casts the tapped one, straight to ControlActivity or through DevicePicker. Deletion
 * runs through ActivityFileDeleter, whose callbacks remove the file from the results, post it on
 * TextHolder, rescan it and clear the matching title cache.
 */
package com.renrator.cast.xcast;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityFileDeleter;
import unnamed.ClickableListAdapter;
import unnamed.DevicePicker;
import unnamed.MediaItem;
import unnamed.MediaTitleHelper;
import unnamed.MusicSearchProvider;
import unnamed.PlaylistQueue;
import unnamed.ResultCallback;
import unnamed.SearchProvider;
import unnamed.TextHolder;
import unnamed.VideoSearchProvider;

/**
 * Search screen for local media: type 0 searches videos (VideoSearchProvider), type 1 music
 * (MusicSearchProvider). The keyword is searched when the keyboard's search key is pressed; the
 * matches are listed by the provider's adapter, whose row menu casts, queues or deletes them.
 */
public class SearchActivity extends BaseActivity implements ClickableListAdapter.ItemClickListener,
        ActivityFileDeleter.DeleteCallback {
    /**
     * 1 means music, and any other value, including the default 0, means video. It is also sent to
     * ControlActivity as "playing_type" and picks which cache is cleared after a deletion.
     */
    private int type;
    private SearchProvider<MediaItem> provider;
    /**
     * Built by the provider, so its rows match the provider's media kind.
     */
    private ClickableListAdapter<MediaItem> adapter;
    private EditText keywordView;
    private View progressView;
    private View emptyView;
    private ActivityFileDeleter fileDeleter;
    private DevicePicker devicePicker;

    public static void launch(Context context, int type) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getIntExtra("type", 0);
        provider = type == 1 ? new MusicSearchProvider() : new VideoSearchProvider();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(provider.getTitleResId());

        fileDeleter = new ActivityFileDeleter(this, this);
        devicePicker = new DevicePicker(this, new ResultCallback<MediaItem>() {
            @Override
            public void onResult(MediaItem item) {
                openControl(item);
            }
        });
        adapter = provider.createAdapter(this);
        adapter.setItemClickListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        progressView = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.empty_view);

        keywordView = (EditText) findViewById(R.id.edit_search);
        // The hint reuses the provider's title string.
        keywordView.setHint(provider.getTitleResId());
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Leading and trailing spaces are removed first, so "  cat " is searched as
                    // "cat".
                    provider.search(v.getText().toString().trim(), searchCallback);
                    // Returning true consumes the search action. Other actions return false and
                    // keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives the provider's answers. It is a field rather than the activity itself because its
     * onStart() would otherwise replace the activity's lifecycle onStart().
     */
    private final SearchProvider.SearchCallback<MediaItem> searchCallback = new SearchProvider.SearchCallback<MediaItem>() {
        @Override
        public void onStart() {
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A fresh, empty list, so that onResult has somewhere to append.
            adapter.setItems(new ArrayList<MediaItem>());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResult(MediaItem item) {
            // Once onResults has set the rows to null, further single results are dropped.
            if (adapter.getItems() != null) {
                adapter.getItems().add(item);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * The full list replaces the rows; null (empty keyword or no media) and an empty list both
         * show the no-results view.
         */
        @Override
        public void onResults(List<MediaItem> items) {
            // The provider can answer after the screen has closed. The views are then left alone.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            // Copying the result means later removals in onDeleted change only this list and not
            // the provider's.
            adapter.setItems(items == null ? null : new ArrayList<MediaItem>(items));
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        MediaItem item = adapter.getItem(position);
        // A null item at this position is ignored.
        if (item == null) {
            return;
        }
        PlaylistQueue.getInstance().clearItems();
        // The playlist becomes every current result in list order, and the tapped item is the one
        // opened.
        PlaylistQueue.getInstance().addAll(adapter.getItems());
        openControl(item);
    }

    /**
     * Casts the item: with a connected device the control screen opens at once; otherwise the
     * device picker is shown and the item is cast once the chosen device is ready.
     */
    public void openControl(MediaItem item) {
        if (MediaPlayerManager.getInstance().isConnected()) {
            // The search type is passed on as "playing_type".
            startActivity(new Intent(this, ControlActivity.class).putExtra("data", item).putExtra("playing_type", type));
            return;
        }
        // The picker's result comes back through openControl, so the item is cast once a device is
        // chosen.
        devicePicker.show(item);
    }

    public void deleteItem(MediaItem item) {
        // The outcome arrives through the DeleteCallback methods below. Progress shows from
        // onStarted until onDeleted, onDeleteFailed or onPermissionNeeded hides it.
        fileDeleter.deleteFile(new File(item.getFilePath()));
    }

    @Override
    public void onStarted() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The deleted file leaves the results and, through TextHolder, the media lists.
     */
    @Override
    public void onDeleted(File file) {
        progressView.setVisibility(View.GONE);
        ArrayList<MediaItem> items = adapter.getItems();
        // Only the first result whose file path equals the deleted path is removed. A null list
        // skips the loop.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (file.getAbsolutePath().equals(items.get(i).getFilePath())) {
                items.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        TextHolder.TextSlot slot = new TextHolder.TextSlot();
        slot.text = file.getAbsolutePath();
        TextHolder.getSharedInstance().post(slot);
        // Rescans the path so the system media index reflects the deletion.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        // The cache that is cleared follows the search type: audio for music, video otherwise.
        if (type == 1) {
            MediaTitleHelper.clearAudioCache();
        } else {
            MediaTitleHelper.clearVideoCache();
        }
        Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFailed(File file) {
        progressView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionNeeded() {
        // Hides the progress view without a toast.
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 23 are forwarded to the file deleter. Other results go
        // only to super.
        if (requestCode == 23) {
            fileDeleter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fileDeleter.clear();
        // Releases both helpers created in onCreate.
        devicePicker.release();
    }
}
