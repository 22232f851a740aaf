package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base of the media section screens and the file explorer: a list of folders under a "recently
 * added" row, shown once the subclass has loaded its media. Tapping a row opens its media list; the
 * footer row opens the file explorer. A media item chosen here is cast, once a device is connected.
 */
public abstract class BaseFolderFragment extends BaseFragment implements ClickableListAdapter.ItemClickListener,
        DeviceConnectionListener {
    /**
     * All media of the section, as last loaded by the subclass.
     */
    protected ArrayList<MediaItem> mediaItems;
    private ClickableListAdapter adapter;
    private RecyclerView listView;
    private View loadingView;
    private TextView emptyView;
    /**
     * Waits for a connection; onDeviceConnected casts it once and clears it.
     */
    private MediaItem pendingItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered only under MainActivity; onDetach removes it under the same check.
        if (context instanceof MainActivity) {
            ((MainActivity) context).addDeviceListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity is still reachable during onDetach, so the listener added in onAttach can
        // be removed here.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).removeDeviceListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        emptyView = (TextView) view.findViewById(R.id.empty);
        listView.setLayoutManager(createLayoutManager());
        // The adapter outlives the view because getAdapter creates it once, so it and its click
        // listener are set again on every new view.
        getAdapter().setItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loads can finish after the view is gone, which is why showContent returns early when
        // listView is null.
        listView = null;
        loadingView = null;
        emptyView = null;
    }

    /**
     * Created lazily once and kept for the fragment's life, so loaded rows survive a view rebuild.
     */
    public ClickableListAdapter getAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    /**
     * Subclasses may return another adapter; folderLoader and the base onItemClick cast it to
     * MediaFolderAdapter, so a subclass that changes it must override both.
     */
    protected ClickableListAdapter createAdapter() {
        return new MediaFolderAdapter();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Callback for MediaTitleHelper's loaders that lists the loaded media by folder, as the given
     * media type of the folder adapter (1 audio, 0 video). The callback may arrive after the
     * fragment is detached, so activity is checked before grouping and again on the UI thread
     * before touching views.
     */
    protected ListCallback folderLoader(final int mediaType) {
        return new ListCallback() {
            @Override
            public void onListLoaded(final ArrayList<MediaItem> result) {
                if (!isActive()) {
                    return;
                }

                // Folders are grouped from the unsorted result before the list itself is sorted
                // with mode 1.
                final ArrayList<MediaFolder> folders = MediaGrouper.groupByFolder(result);
                MediaTitleHelper.sortList(result, 1);
                // A null folder list skips sorting and is passed on as is.
                if (folders != null) {
                    Collections.sort(folders, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareFolders((MediaFolder) lhs, (MediaFolder) rhs);
                        }

                        public int compareFolders(MediaFolder lhs, MediaFolder rhs) {
                            return MediaTitleHelper.compareFilePaths(lhs.getFolderPath(), rhs.getFolderPath());
                        }
                    });
                }

                // getActivity() is null once detached, so the post itself is guarded as well as
                // its body.
                if (isActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActive()) {
                                return;
                            }

                            // The item count falls back to 0 when the result is null.
                            mediaItems = result;
                            setFolders(folders);
                            ((MediaFolderAdapter) getAdapter()).setMediaType(mediaType);
                            ((MediaFolderAdapter) getAdapter()).setMediaCount(result == null ? 0 : result.size());
                            // Runs after the rows are set, because it picks the empty view or the
                            // list from the adapter's item count.
                            showContent();
                        }
                    });
                }
            }
        };
    }

    /**
     * Replaces every row and redraws; folders may be null, as folderLoader passes it on unchanged.
     */
    public void setFolders(ArrayList<MediaFolder> folders) {
        getAdapter().setItems(folders);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the loading indicator and shows the list, or the empty view when there is nothing
     * to list.
     */
    public void showContent() {
        if (listView == null) {
            return;
        }
        if (getAdapter().getItemCount() == 0) {
            showEmptyView(emptyView, loadingView, listView);
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Counted on every showing, the empty case included.
        trackScreenStats();
    }

    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        empty.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
    }

    protected void trackScreenStats() {
        // Logs the item count, 0 before anything has loaded.
        Analytics.logEvent("media_folder", "count", "" + (mediaItems == null ? 0 : mediaItems.size()));
    }

    /**
     * Rows of the folder adapter: the header opens every item of the section, a folder opens its
     * own items, the footer opens the file explorer and the ad row does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        MediaFolderAdapter folderAdapter = (MediaFolderAdapter) getAdapter();
        switch (folderAdapter.getItemViewType(position)) {
            // View types: 0 header, 1 folder, 2 footer; any other type, such as the ad row, is
            // ignored.
            case 0:
                openList(getString(R.string.recent_added), mediaItems);
                break;
            case 1:
                // Folder positions are shifted by 2, or by 3 when the adapter has an ad view; e.g.
                // with an ad, position 5 is folder index 2.
                MediaFolder folder = (MediaFolder) folderAdapter.getItem(position - (folderAdapter.getAdView() == null ? 2 : 3));
                openList(folder.getFolderName(), folder.getMedia());
                break;
            case 2:
                showFragment(new FileBrowserFragment());
                break;
        }
    }

    /**
     * Media type 1 lists audio, any other type lists video.
     */
    private void openList(String title, ArrayList<MediaItem> items) {
        if (((MediaFolderAdapter) getAdapter()).getMediaType() == 1) {
            AudioListFragment fragment = new AudioListFragment();
            fragment.setTitle(title);
            fragment.setItems(items);
            showFragment(fragment);
        } else {
            VideoListFragment fragment = new VideoListFragment();
            fragment.setTitle(title);
            fragment.setItems(items);
            showFragment(fragment);
        }
    }

    /**
     * Shows the screen in place of this one, on the back stack.
     */
    protected void showFragment(BaseFragment fragment) {
        FragmentActivity activity = getActivity();
        // Outside MainActivity nothing is shown.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showFragment(fragment, true);
        }
    }

    /**
     * When connected the control screen opens on the item; otherwise the cast dialog opens and
     * onDeviceConnected finishes the job.
     */
    protected void castItem(MediaItem item) {
        if (MediaPlayerManager.getInstance().isConnected()) {
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", item));
        } else {
            // Replaces any item still waiting; only the latest one is cast on connection.
            pendingItem = item;
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).addMediaItem(item);
            }
        }
    }

    @Override
    public void onDeviceConnected(ConnectableDevice device) {
        // Casts at most once per pending item, because the item is cleared after its control
        // screen starts.
        if (pendingItem != null && MediaPlayerManager.getInstance().isConnected()) {
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", pendingItem));
            pendingItem = null;
        }
    }

    /**
     * A disconnect leaves the pending item in place for the next connection.
     */
    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }
}
