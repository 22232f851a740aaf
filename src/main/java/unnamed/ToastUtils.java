package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.renrator.cast.xcast.MyApplication;

/**
 * Short messages: plain toasts, and messages with one action button.
 */
public class ToastUtils {

    public static void show(int resId) {
        // Uses the application context, so it works without an Activity.
        Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message under the anchor's window with an action that runs the listener.
     */
    public static void showActionToast(View anchor, int msgRes, String actionText, View.OnClickListener action) {
        // Snackbar looks for a parent layout by walking up from the anchor, so the anchor must be
        // attached.
        Snackbar.make(anchor, msgRes, Snackbar.LENGTH_LONG).setAction(actionText, action).show();
    }

    public static void showActionToast(Fragment fragment, int msgRes, String actionText, View.OnClickListener action) {
        // getView() is null before onCreateView and after onDestroyView; call only while the view
        // exists.
        showActionToast(fragment.getView(), msgRes, actionText, action);
    }
}
