/*
 * Loads up to 100 recent entries from RecentStore, groups them by day, and shows each day as a
 * date header followed by that day's entries. A tap checks the purchase gate and then casts
 * through openItem: straight to ControlActivity when a device is connected, otherwise through
 * DevicePicker, whose result calls openItem again. Deletion goes through ActivityFileDeleter,
 * which reports back through the DeleteCallback methods. A deleted file leaves the list, is posted
 * on TextHolder, is rescanned, and its video cache entry is cleared. onHistoryChanged keeps the
 * empty view in step with the adapter's rows.
 */
package com.renrator.cast.xcast;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityFileDeleter;
import unnamed.AppUtils;
import unnamed.ClickableListAdapter;
import unnamed.DevicePicker;
import unnamed.MediaItem;
import unnamed.MediaTitleHelper;
import unnamed.PlaylistQueue;
import unnamed.PurchaseChecker;
import unnamed.RecentStore;
import unnamed.ResultCallback;
import unnamed.RecentVideoAdapter;
import unnamed.TextHolder;

/**
 * Recent videos screen: the videos cast before, grouped under a header per day (newest day
 * first). A tap casts the video again; entries from before today need the recent-videos purchase.
 */
public class RecentVideoActivity extends BaseActivity implements ClickableListAdapter.ItemClickListener,
        ActivityFileDeleter.DeleteCallback {
    private RecentVideoAdapter recentAdapter;
    private View emptyView;
    /**
     * Handed out through getFileDeleter. It receives its activity results in onActivityResult and
     * is cleared in onDestroy.
     */
    private ActivityFileDeleter fileDeleter;
    /**
     * The item chosen through the picker is passed back into openItem.
     */
    private DevicePicker devicePicker;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RecentVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bookmarks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.recent_videos);

        fileDeleter = new ActivityFileDeleter(this, this);
        devicePicker = new DevicePicker(this, new ResultCallback<MediaItem>() {
            @Override
            public void onResult(MediaItem item) {
                openItem(item);
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        recentAdapter = new RecentVideoAdapter(this);
        // The rows are loaded before the click listener and layout manager are set, and the
        // adapter is attached to the list only after that.
        loadRecent();
        recentAdapter.setItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(recentAdapter);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.get_more).setVisibility(View.GONE);
        // Called once here so the empty view matches the loaded rows.
        onHistoryChanged();
    }

    /**
     * Groups the stored entries by the start of their day; the adapter's rows are each day's key
     * (drawn as a date header) followed by that day's entries.
     */
    private void loadRecent() {
        // At most 100 entries are requested. A null result leaves the map empty, and the screen
        // then shows its empty view.
        List<RecentStore.RecentItem> recent = new RecentStore().listRecent(100);
        Map<Long, ArrayList<RecentStore.RecentItem>> groups = new HashMap<>();
        if (recent != null) {
            for (RecentStore.RecentItem item : recent) {
                // Entries from the same calendar day share one key. Two entries cast at 09:00 and
                // 21:30 on one day land in the same group.
                Long day = AppUtils.getDayStartMillis(item.time);
                if (!groups.containsKey(day)) {
                    groups.put(day, new ArrayList<RecentStore.RecentItem>());
                }
                groups.get(day).add(item);
            }
        }
        // HashMap iteration order is undefined, so the groups are put in order before the rows are
        // built.
        List<Map.Entry<Long, ArrayList<RecentStore.RecentItem>>> entries = new ArrayList<>(groups.entrySet());
        MediaTitleHelper.sortGroupsDescending(entries);
        ArrayList<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, ArrayList<RecentStore.RecentItem>> entry : entries) {
            // Header row. The Long key tells it apart from entries by type in onItemClick.
            rows.add(entry.getKey());
            rows.addAll(entry.getValue());
        }
        // The adapter gets both the day map and the flat rows built from it.
        recentAdapter.setHistory(groups);
        recentAdapter.setItems(rows);
    }

    /**
     * Called by RecentVideoAdapter after an entry was removed.
     */
    public void onHistoryChanged() {
        boolean empty = recentAdapter.getItems() == null || recentAdapter.getItems().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public ActivityFileDeleter getFileDeleter() {
        return fileDeleter;
    }

    @Override
    public void onItemClick(View view, int position) {
        Object row = recentAdapter.getItem(position);
        // Header rows, which are Long day keys, do nothing when tapped.
        if (!(row instanceof RecentStore.RecentItem)) {
            return;
        }
        RecentStore.RecentItem item = (RecentStore.RecentItem) row;
        // Without the premium or recent-videos purchase, only entries from today are cast. An
        // entry from yesterday opens the premium page instead.
        if (!PurchaseChecker.isPremiumOrRecent() && !AppUtils.isSameDay(System.currentTimeMillis(), item.time)) {
            PremiumActivity.start(this);
            return;
        }
        openItem(RecentVideoAdapter.toMediaFile(item));
    }

    /**
     * Casts the item: with a connected device the control screen opens at once; otherwise the
     * device picker is shown and the item is cast once the chosen device is ready.
     */
    public void openItem(MediaItem item) {
        if (MediaPlayerManager.getInstance().isConnected()) {
            // The play queue is replaced by this single item before the control screen opens.
            PlaylistQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().add(item);
            startActivity(new Intent(this, ControlActivity.class).putExtra("data", item));
            return;
        }
        // This path leaves PlaylistQueue untouched. The picker's result comes back through
        // openItem.
        devicePicker.show(item);
    }

    @Override
    public void onStarted() {
    }

    /**
     * The deleted video leaves this list and, through TextHolder, the video lists.
     */
    @Override
    public void onDeleted(File file) {
        ArrayList<Object> rows = recentAdapter.getItems();
        // Only the first row whose path equals the deleted file's absolute path is removed. A null
        // row list skips the loop.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof RecentStore.RecentItem && file.getAbsolutePath().equals(((RecentStore.RecentItem) row).path)) {
                recentAdapter.removeItem((RecentStore.RecentItem) row);
                break;
            }
        }
        TextHolder.TextSlot slot = new TextHolder.TextSlot();
        slot.text = file.getAbsolutePath();
        TextHolder.getSharedInstance().post(slot);
        // Rescans the path so the system media index reflects the deletion.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        // The cached video data of MediaTitleHelper is dropped as well.
        MediaTitleHelper.clearVideoCache();
        Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFailed(File file) {
        Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionNeeded() {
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
        // Releases both helpers created in onCreate.
        fileDeleter.clear();
        devicePicker.release();
    }
}
