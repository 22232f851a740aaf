/*
 * Lists audio items passed in through setItems and casts a tapped item. With a device connected, a
 * tap fills PlaylistQueue with every adapter item and opens ControlActivity with the tapped item
 * as "data". Without a connection, the item is held as pending, MainActivity shows the cast
 * dialog, and onDeviceConnected finishes the launch. Deletes go through FragmentFileDeleter, whose
 * callbacks drive the loading indicator and drop the matching row. TextSlot events drop a row by
 * id, and an optional ad header shifts click positions by one.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import org.greenrobot.eventbus.Subscribe;
import com.renrator.cast.xcast.SearchActivity;
import com.renrator.cast.xcast.ad.AdCallback;
import com.renrator.cast.xcast.ad.ListAdFactory;
import com.renrator.cast.xcast.ad.VideoFolderAd;
import com.renrator.cast.xcast.ad.VideoFolderAdManager;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;

public class AudioListFragment extends BaseListFragment
        implements DeviceConnectionListener, FragmentFileDeleter.DeleteCallback,
        AdCallback<VideoFolderAd> {
    /**
     * The list is handed to the adapter only in onViewCreated, so setItems must be called before
     * the view is created.
     */
    private ArrayList<MediaItem> items;
    private ClickableListAdapter<MediaItem> adapter;
    private FragmentFileDeleter fileDeleter;
    /**
     * Holds the item tapped while no device was connected, and is cleared once it is launched.
     */
    private MediaItem pendingItem;
    /**
     * The title is applied only in onViewCreated, and only when it is non-null and the fragment is
     * active.
     */
    private String title;
    /**
     * Holds the header view, or null. Whether it is null decides if click positions are offset by
     * one.
     */
    private View adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).addDeviceListener(this);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).removeDeviceListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single deleter serves confirmDelete and onActivityResult, and it is cleared in
        // onDestroyView.
        fileDeleter = new FragmentFileDeleter(this, this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getAdapter creates the adapter lazily, so the items reach it even on the first call.
        getAdapter().setItems(items);
        super.onViewCreated(view, savedInstanceState);
        TextHolder.getSharedInstance().register(this);

        if (isActive()) {
            ((MainActivity) getActivity()).setDrawerEnabled(true);
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }

        // This enables the menu callbacks that onOptionsItemSelected handles for home and search.
        setHasOptionsMenu(true);
        loadAd();
    }

    /**
     * Takes a cached ad view if one is available, otherwise builds a placeholder layout; the
     * listener registered here can later swap in a loaded ad through onLoaded.
     */
    private void loadAd() {
        // With ads off, no listener is registered and no header is attached.
        if (!PurchaseChecker.shouldShowAds()) {
            return;
        }
        // The listener is added before taking an ad, so an ad that finishes loading later arrives
        // through onLoaded.
        VideoFolderAdManager.getInstance().addListener(this);
        VideoFolderAd ad = VideoFolderAdManager.getInstance().takeAd();
        adView = ad == null ? null : ad.getView();
        // A missing ad or a null ad view falls back to the placeholder, so adView is non-null
        // after this step.
        if (adView == null) {
            adView = ListAdFactory.createView(MyApplication.getAppContext(), R.layout.video_folder_list_ad);
        }
        attachAdView(adView);
        VideoFolderAdManager.getInstance().releaseAd(ad);
    }

    private void attachAdView(View view) {
        if (adapter != null) {
            // A View can have only one parent, so the view is detached from any earlier one before
            // it becomes the header.
            Views.removeFromParent(view);
            ((AudioListAdapter) adapter).setHeaderView(view);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("AudioList");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isActive()) {
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.id.search) {
            SearchActivity.launch(getActivity(), 1);
        }
        // Returns true for every item, so all selections count as handled.
        return true;
    }

    @Override
    protected ClickableListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new AudioListAdapter(this);
        }
        return adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (getActivity() == null) {
            return;
        }

        // the ad header takes the first row
        MediaItem item = adapter.getItem(adView != null ? position - 1 : position);
        playItem(item);
        Analytics.trackEvent("Audio");
    }

    public void playItem(MediaItem item) {
        // The queue is replaced with the full list, not just the tapped item.
        if (MediaPlayerManager.getInstance().isConnected()) {
            PlaylistQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().addAll(adapter.getItems());
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", item));
        } else {
            // Only the latest tap is kept; an earlier pending item is overwritten.
            pendingItem = item;
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showCastDialog();
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    @Override
    public void onLoaded(VideoFolderAd ad) {
        if (!isActive()) {
            return;
        }
        // A null ad sets adView to null, so the header is cleared and clicks stop being shifted.
        adView = ad == null ? null : ad.getView();
        attachAdView(adView);
        VideoFolderAdManager.getInstance().releaseAd(ad);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These steps undo the registrations from loadAd and onViewCreated.
        VideoFolderAdManager.getInstance().removeListener(this);
        Views.removeFromParent(adView);
        fileDeleter.clear();
        TextHolder.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void onReceiveDelete(TextHolder.TextSlot event) {
        if (event == null) {
            return;
        }
        ArrayList<MediaItem> items = adapter.getItems();
        // Only the first item whose id equals event.text is removed, and the list refreshes only
        // when one matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(event.text)) {
                items.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void confirmDelete(final File file) {
        if (!isActive()) {
            return;
        }
        // Only the positive button deletes, and deletion is skipped if fileDeleter is null.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fileDeleter != null) {
                            fileDeleter.deleteFile(file);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {
            // Only request code 23 goes to the deleter; all other results reach only the base
            // class.
            fileDeleter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDeleted(File file) {
        ArrayList<MediaItem> items = adapter.getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Matching compares against the absolute path, and only the first match is
                // removed; the list is refreshed even when nothing matched.
                if (items.get(i).getFilePath().equals(file.getAbsolutePath())) {
                    items.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        // This asks the system to rescan the path so that the media store reflects the deletion.
        MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, null);
        MediaTitleHelper.clearAudioCache();
        hideLoading();
    }

    @Override
    public void onDeleteFailed(File file) {
        Toast.makeText(getActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void onPermissionNeeded() {
        // Every outcome callback hides the loading indicator that onStarted shows.
        hideLoading();
    }

    @Override
    public void onStarted() {
        showLoading();
    }

    @Override
    public void onDeviceConnected(ConnectableDevice device) {
        // The launch happens only if the player reports a connection; the pending item is then
        // cleared, so a later connection does not reopen it.
        if (pendingItem != null && com.renrator.cast.xcast.player.MediaPlayerManager
                .getInstance().isConnected()) {
            PlaylistQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().addAll(adapter.getItems());
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", pendingItem));
            pendingItem = null;
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }
}
