package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * File explorer. Without a folder it lists the storage roots; with one it lists the folder's
 * files. A folder opens in a new explorer screen on the back stack, a media file is cast.
 */
public class FileBrowserFragment extends BaseFolderFragment implements FilesCallback {

    /**
     * Returns an explorer screen that lists the given folder.
     */
    public static FileBrowserFragment forFolder(File folder) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the folder survives the fragment being recreated.
        args.putString("folder", folder.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    private File getFolder() {
        // No arguments or no folder path means the list of storage roots.
        String path = getArguments() == null ? null : getArguments().getString("folder");
        return path == null ? null : new File(path);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        File folder = getFolder();
        if (folder == null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.file_explorer);
            // The roots come back through onFilesLoaded.
            MediaTitleHelper.listStorageFiles(this);
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(folder.getName());
            // A chosen folder is read at once, on this thread.
            showFiles(listFolder(folder));
        }
    }

    @Override
    protected ClickableListAdapter createAdapter() {
        // getAdapter calls this first from onViewCreated, after forFolder has set the arguments.
        File folder = getFolder();
        if (folder == null) {
            return new FolderAdapter();
        }
        FileExplorerAdapter explorerAdapter = new FileExplorerAdapter(this);
        // Folders in the storage directory get the plain folder icon, as in FolderAdapter.
        explorerAdapter.setInStorageDir(MediaTitleHelper.isInStorageDir(folder));
        return explorerAdapter;
    }

    /**
     * The folder's files sorted by name; an unreadable folder gives an empty list.
     */
    private ArrayList<File> listFolder(File folder) {
        // listFiles gives null for an unreadable or missing folder.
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
        // The callback can arrive after detach; the UI-thread body checks isActive again.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    showFiles(files);
                }
            }
        });
    }

    private void showFiles(ArrayList<File> files) {
        getAdapter().setItems(files);
        getAdapter().notifyDataSetChanged();
        showContent();
    }

    @Override
    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        super.showEmptyView(empty, loading, listContainer);
        // The explorer's own text is set after super has made the empty view visible.
        empty.setText(R.string.empty_folder);
    }

    /**
     * The explorer keeps no media count.
     */
    @Override
    protected void trackScreenStats() {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Every row here is read as a File; the base row types are not used.
        File file = (File) getAdapter().getItem(position);
        if (file.isDirectory()) {
            showFragment(forFolder(file));
            return;
        }
        String path = file.getAbsolutePath();
        // 0 video, 1 audio, 2 image, -1 anything else; other files are ignored.
        int type = MediaTitleHelper.isVideoPath(path) ? 0
                : MediaTitleHelper.isAudioPath(path) ? 1
                : MediaTitleHelper.isImagePath(path) ? 2 : -1;
        if (type >= 0) {
            queueAndCast(MediaTitleHelper.createItemFromFile(file, type));
        }
    }

    /**
     * A picture goes to the image queue, other media to the play queue, before the item is cast.
     */
    private void queueAndCast(MediaItem item) {
        // Media type 3 goes to the image queue, which then holds only this item, selected.
        if (item.getMediaType() == 3) {
            MediaQueue.getInstance().clearItems();
            MediaQueue.getInstance().addItem(item);
            MediaQueue.getInstance().setSelected(item);
        } else {
            // Each cast replaces the play queue with this single item.
            PlaylistQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().add(item);
        }
        // castItem opens the control screen when connected; otherwise the item waits for a
        // connection.
        castItem(item);
    }
}
