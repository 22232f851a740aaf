package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * File explorer. Without a folder it lists the storage roots; with one it lists the folder's
 * files. A folder opens in a new explorer screen on the back stack, a media file is cast.
 */
public class FileBrowserFragment extends BaseFragment implements ClickableListAdapter.ItemClickListener, FilesCallback {
    private ClickableListAdapter adapter;
    private RecyclerView listView;
    private View loadingView;
    private TextView emptyView;

    /**
     * Returns an explorer screen that lists the given folder.
     */
    public static FileBrowserFragment forFolder(File folder) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    private File getFolder() {
        String path = getArguments() == null ? null : getArguments().getString("folder");
        return path == null ? null : new File(path);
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
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        File folder = getFolder();
        if (folder == null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.file_explorer);
            adapter = new FolderAdapter();
            MediaTitleHelper.listStorageFiles(this);
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(folder.getName());
            FileExplorerAdapter explorerAdapter = new FileExplorerAdapter(this);
            explorerAdapter.setSdCard(!MediaTitleHelper.isInStorageDir(folder));
            adapter = explorerAdapter;
            showFiles(listFolder(folder));
        }
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        loadingView = null;
        emptyView = null;
    }

    /**
     * The folder's files sorted by name; an unreadable folder gives an empty list.
     */
    private ArrayList<File> listFolder(File folder) {
        File[] files = folder.listFiles();
        ArrayList<File> result = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return MediaTitleHelper.compareFilePaths(lhs.getAbsolutePath(), rhs.getAbsolutePath());
            }
        });
        return result;
    }

    @Override
    public void onFilesLoaded(final ArrayList<File> files) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive() && listView != null) {
                    showFiles(files);
                }
            }
        });
    }

    private void showFiles(ArrayList<File> files) {
        adapter.setItems(files);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        if (files.isEmpty()) {
            emptyView.setText(R.string.empty_folder);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        File file = (File) adapter.getItem(position);
        if (file.isDirectory()) {
            ((MainActivity) getActivity()).showFragment(forFolder(file), true);
            return;
        }
        String path = file.getAbsolutePath();
        int type = MediaTitleHelper.isVideoPath(path) ? 0
                : MediaTitleHelper.isAudioPath(path) ? 1
                : MediaTitleHelper.isImagePath(path) ? 2 : -1;
        if (type >= 0) {
            castItem(MediaTitleHelper.createItemFromFile(file, type));
        }
    }

    /**
     * A picture goes to the image queue, other media to the play queue; without a connected
     * device the cast dialog opens with the item.
     */
    private void castItem(MediaItem item) {
        if (item.getMediaType() == 3) {
            MediaQueue.getInstance().clearItems();
            MediaQueue.getInstance().addItem(item);
            MediaQueue.getInstance().setSelected(item);
        } else {
            PlaylistQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().add(item);
        }
        if (MediaPlayerManager.getInstance().isConnected()) {
            startActivity(new Intent(getActivity(), ControlActivity.class).putExtra("data", item));
        } else {
            ((MainActivity) getActivity()).addMediaItem(item);
        }
    }
}
