/*
 * Decides on each view creation whether to show the Video section at once or to ask for the read
 * and write storage permissions. The grant button repeats the request. A granted permission result
 * then replaces this screen with the Video section.
 */
package unnamed;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;

/**
 * Start screen of the main activity. It asks for the storage permission, and once the app holds
 * it, gives way to the Video section, the drawer's checked item.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Request code that ties the permission result back to requestStorage.
     */
    private static final int REQUEST_STORAGE = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorage();
            }
        });
        if (hasStorage()) {
            showVideos();
        } else {
            // The prompt appears straight away when the permission is missing, so the user sees
            // the system dialog without tapping the grant button.
            requestStorage();
        }
    }

    private boolean hasStorage() {
        // Only the write permission is checked, though both read and write are requested.
        return PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestStorage() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isActive guards against a result that arrives after the fragment has left; a denied
        // request leaves this screen showing with its grant button.
        if (requestCode == REQUEST_STORAGE && isActive() && hasStorage()) {
            showVideos();
        }
    }

    private void showVideos() {
        ((MainActivity) getActivity()).showFragment(new VideoFragment(), false);
    }
}
