package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;

/**
 * The drawer's Photo section: the device's pictures grouped by folder. Given a list of pictures
 * (a folder opened from the section) it shows them as a grid instead; tapping a picture shows it
 * on the TV, with the pictures of the grid as the image queue.
 */
public class PhotoFragment extends BaseFolderFragment {
    /**
     * Null means folder-list mode, set means grid mode; the adapter and layout manager are chosen
     * from it, so set it before the view is created.
     */
    private ArrayList<MediaItem> images;
    private String title;

    /**
     * Turns this screen into the grid of the given pictures.
     */
    public void setImages(String title, ArrayList<MediaItem> images) {
        this.title = title;
        this.images = images;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (images == null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.photo);
            loadImageFolders();
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
            getAdapter().setItems(images);
            getAdapter().notifyDataSetChanged();
            showContent();
        }
    }

    private void loadImageFolders() {
        MediaTitleHelper.loadImages(new ListCallback() {
            @Override
            public void onListLoaded(final ArrayList<MediaItem> result) {
                // The fragment may have left the screen while loading ran, so the result is
                // dropped then.
                if (!isActive()) {
                    return;
                }
                // Grouping is done before posting, so the UI thread only binds the result. The
                // check is repeated inside, since the fragment can leave again before the post
                // runs.
                final ArrayList<MediaFolder> folders = MediaGrouper.groupByFolder(result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive()) {
                            return;
                        }
                        // The full list is kept so row 0 can later open every picture.
                        mediaItems = result;
                        ImageFolderAdapter folderAdapter = (ImageFolderAdapter) getAdapter();
                        // A null result counts as zero pictures with no cover.
                        folderAdapter.setRecentCount(result == null ? 0 : result.size());
                        // The recent row's cover is the first loaded picture.
                        folderAdapter.coverPath = result == null || result.isEmpty() ? null : result.get(0).getFilePath();
                        setFolders(folders);
                        showContent();
                    }
                });
            }
        });
    }

    @Override
    protected ClickableListAdapter createAdapter() {
        // Folder mode uses ImageFolderAdapter, whose row 0 is the recent row; grid mode shows the
        // given pictures.
        return images == null ? new ImageFolderAdapter(getActivity()) : new ImageQueueAdapter(getActivity());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Grid mode lays the pictures out in 3 columns.
        return images == null ? super.createLayoutManager() : new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        super.showEmptyView(empty, loading, listContainer);
        empty.setText(getString(R.string.empty_photo));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("PhotoFolder");
    }

    /**
     * In the folder list, row 0 opens every picture and the other rows their folder; in the grid
     * a tap shows that picture.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (images == null) {
            PhotoFragment fragment = new PhotoFragment();
            // Row 0 is the recent row and opens every loaded picture, not one folder.
            if (position == 0) {
                fragment.setImages(getString(R.string.recent_added), mediaItems);
            } else {
                MediaFolder folder = ((ImageFolderAdapter) getAdapter()).getFolder(position);
                fragment.setImages(folder.getFolderName(), folder.getMedia());
            }
            showFragment(fragment);
        } else {
            showImage((MediaItem) getAdapter().getItem(position));
        }
    }

    /**
     * The grid's pictures become the image queue, then the picture is cast.
     */
    private void showImage(MediaItem item) {
        // Clearing first makes the queue exactly this grid's pictures in grid order; the selection
        // is set after adding, so the chosen picture is already in the queue.
        MediaQueue.getInstance().clearItems();
        MediaQueue.getInstance().addItems(images);
        MediaQueue.getInstance().setSelected(item);
        castItem(item);
    }
}
