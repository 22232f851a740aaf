/*
 * Shows the audio folder screen: once the view exists it sets the action bar title, then removes
 * itself if write-storage permission is missing, or else subscribes to TextHolder's shared
 * instance and loads audio through MediaTitleHelper.loadAudios with folderLoader(1). While resumed
 * it acts as MainActivity's search listener and opens SearchActivity with 1. A TextSlot event
 * reloads the whole list.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import org.greenrobot.eventbus.Subscribe;
import com.renrator.cast.xcast.SearchActivity;

public class AudioFolderFragment extends BaseFolderFragment implements MainActivity.SearchListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.audio);

        // Without the permission the fragment removes itself and returns early, so it neither
        // subscribes nor loads.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }

        TextHolder.getSharedInstance().register(this);
        loadAudioFiles();
    }

    private void loadAudioFiles() {
        MediaTitleHelper.loadAudios(folderLoader(1));
    }

    @Override
    protected void showEmptyView(TextView empty, View loading, View listContainer) {
        super.showEmptyView(empty, loading, listContainer);
        empty.setText(getString(R.string.empty_audio));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("AudioFolder");
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The instanceof check also covers a null or different host, so the cast cannot fail.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSearchListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        // Clearing the listener on pause pairs with onResume, so search is routed here only while
        // this fragment is resumed.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSearchListener(null);
        }
    }

    @Override
    protected void trackScreenStats() {
        // Stores the current item count, or 0 while mediaItems is still null, before the base
        // tracking runs.
        DefaultPrefs.saveInt("key_audio_new", mediaItems != null ? mediaItems.size() : 0);
        super.trackScreenStats();
    }

    @Override
    public void onSearch(Context context) {
        SearchActivity.launch(context, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TextHolder.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void onReceiveDelete(TextHolder.TextSlot event) {
        // The event's contents are ignored and the full list is reloaded from scratch.
        loadAudioFiles();
    }
}
