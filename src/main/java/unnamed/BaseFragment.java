package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragments; isActive tells late callbacks whether the fragment can still touch
 * its activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True while the fragment is added to an activity that is not finishing.
     */
    public boolean isActive() {
        FragmentActivity activity = getActivity();
        // isAdded alone does not cover a finishing activity, whose views should no longer be
        // touched.
        return isAdded() && activity != null && !activity.isFinishing();
    }
}
