/*
 * Shows the device's videos in the folder list of BaseFolderFragment, reloading them when the view
 * is made and again whenever a TextHolder.TextSlot event arrives. The fragment is registered with
 * TextHolder from onViewCreated until onDestroyView. It is the activity's search listener only
 * between onResume and onPause. When stats are tracked it stores the current video count before
 * the base class does its own tracking.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.SearchActivity;

import org.greenrobot.eventbus.Subscribe;

/**
 * The drawer's Video section: the device's videos grouped by folder.
 */
public class VideoFragment extends BaseFolderFragment implements MainActivity.SearchListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.video);
        // Registration here is paired with the unregister in onDestroyView, so events stop
        // reaching a fragment that has no view.
        TextHolder.getSharedInstance().register(this);
        loadVideoFiles();
    }

    private void loadVideoFiles() {
        // Both the first load and each reload after an event go through this call.
        MediaTitleHelper.loadVideos(folderLoader(0));
    }

    @Override
    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        super.showEmptyView(empty, loading, listContainer);
        empty.setText(getString(R.string.empty_video));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("VideoFolder");
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The listener is cleared again in onPause, so only the fragment on screen answers the
        // search action.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSearchListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSearchListener(null);
        }
    }

    /**
     * Keeps the video count, so the next visit shows how many were added since.
     */
    @Override
    protected void trackScreenStats() {
        // A list not loaded yet is stored as 0.
        DefaultPrefs.saveInt("key_video_new", mediaItems != null ? mediaItems.size() : 0);
        super.trackScreenStats();
    }

    @Override
    public void onSearch(Context context) {
        SearchActivity.launch(context, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TextHolder.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void onReceiveDelete(TextHolder.TextSlot event) {
        loadVideoFiles();
    }
}
