package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.util.ArrayList;

/**
 * The drawer's Photo section: the device's pictures grouped by folder. Given a list of pictures
 * (a folder opened from the section) it shows them as a grid instead; tapping a picture shows it
 * on the TV, with the pictures of the grid as the image queue.
 */
public class PhotoFragment extends BaseFolderFragment implements DeviceConnectionListener {
    private ArrayList<MediaItem> images;
    private String title;
    private MediaItem pendingItem;

    /**
     * Turns this screen into the grid of the given pictures.
     */
    public void setImages(String title, ArrayList<MediaItem> images) {
        this.title = title;
        this.images = images;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            ((MainActivity) context).addDeviceListener(this);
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
                if (!isActive()) {
                    return;
                }
                final ArrayList<MediaFolder> folders = MediaGrouper.groupByFolder(result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive()) {
                            return;
                        }
                        mediaItems = result;
                        FolderAdapter2 folderAdapter = (FolderAdapter2) getAdapter();
                        folderAdapter.setRecentCount(result == null ? 0 : result.size());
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
        return images == null ? new FolderAdapter2(getActivity()) : new ImageQueueAdapter(getActivity());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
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
            if (position == 0) {
                fragment.setImages(getString(R.string.recent_added), mediaItems);
            } else {
                MediaFolder folder = ((FolderAdapter2) getAdapter()).getFolder(position);
                fragment.setImages(folder.getFolderName(), folder.getMedia());
            }
            showFragment(fragment);
        } else {
            showImage((MediaItem) getAdapter().getItem(position));
        }
    }

    /**
     * When connected the control screen opens on the picture; otherwise the cast dialog opens and
     * onDeviceConnected finishes the job.
     */
    private void showImage(MediaItem item) {
        MediaQueue.getInstance().clearItems();
        MediaQueue.getInstance().addItems(images);
        MediaQueue.getInstance().setSelected(item);
        if (MediaPlayerManager.getInstance().isConnected()) {
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", item));
        } else {
            pendingItem = item;
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).addMediaItem(item);
            }
        }
    }

    @Override
    public void onDeviceConnected(ConnectableDevice device) {
        if (pendingItem != null && MediaPlayerManager.getInstance().isConnected()) {
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", pendingItem));
            pendingItem = null;
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }
}
