package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;

/**
 * Base of the media section screens: a list of folders under a "recently added" row, shown once
 * the subclass has loaded its media. Tapping a row opens its media list; the footer row opens the
 * file explorer.
 */
public abstract class BaseFolderFragment extends BaseFragment implements ClickableListAdapter.ItemClickListener {
    /**
     * All media of the section, as last loaded by the subclass.
     */
    protected ArrayList<MediaItem> mediaItems;
    private ClickableListAdapter adapter;
    private RecyclerView listView;
    private View loadingView;
    private TextView emptyView;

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
        getAdapter().setItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        loadingView = null;
        emptyView = null;
    }

    public ClickableListAdapter getAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    protected ClickableListAdapter createAdapter() {
        return new VideoFolderAdapter();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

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
        trackScreenStats();
    }

    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        empty.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
    }

    protected void trackScreenStats() {
        Analytics.logEvent("media_folder", "count", "" + (mediaItems == null ? 0 : mediaItems.size()));
    }

    /**
     * Rows of the folder adapter: the header opens every item of the section, a folder opens its
     * own items, the footer opens the file explorer and the ad row does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        VideoFolderAdapter folderAdapter = (VideoFolderAdapter) getAdapter();
        switch (folderAdapter.getItemViewType(position)) {
            case 0:
                openList(getString(R.string.recent_added), mediaItems);
                break;
            case 1:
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
        if (((VideoFolderAdapter) getAdapter()).getMediaType() == 1) {
            AudioListFragment fragment = new AudioListFragment();
            fragment.setTitle(title);
            fragment.setItems(items);
            showFragment(fragment);
        } else {
            VideoListFragment fragment = new VideoListFragment();
            fragment.setTitle2(title);
            fragment.setItems(items);
            showFragment(fragment);
        }
    }

    /**
     * Shows the screen in place of this one, on the back stack.
     */
    protected void showFragment(BaseFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showFragment(fragment, true);
        }
    }
}
