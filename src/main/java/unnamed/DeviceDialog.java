/*
 * Shows a confirmation dialog for casting one media item to a chosen device, using a custom layout
 * with a cover image and three text views. show inflates the layout, binds the views, builds and
 * shows the dialog with a start-cast button wired to the caller's listener, styles it, and then
 * fills the views. populateViews depends on the view fields that show sets, so it runs only after
 * the lookup.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.R;

public class DeviceDialog {

    private Activity activity;
    private ConnectableDevice device;
    private MediaItem mediaItem;

    private ImageView coverView;
    private TextView nameView;
    private TextView subtitleView;
    private TextView titleView;

    public DeviceDialog(Activity activity, ConnectableDevice device, MediaItem mediaItem) {
        this.activity = activity;
        this.device = device;
        this.mediaItem = mediaItem;
    }

    /**
     * castListener runs when the start-cast button is pressed; the cancel button has no listener,
     * so it only dismisses the dialog.
     */
    public void show(DialogInterface.OnClickListener castListener) {
        View dialogView = View.inflate(activity, R.layout.dialog_device, null);
        coverView = (ImageView) dialogView.findViewById(com.renrator.cast.xcast.R.id.cover);
        nameView = (TextView) dialogView.findViewById(com.renrator.cast.xcast.R.id.name);
        subtitleView = (TextView) dialogView.findViewById(com.renrator.cast.xcast.R.id.subtitle);
        titleView = (TextView) dialogView.findViewById(R.id.title);


        AlertDialog dialog = new AlertDialog.Builder(activity, com.renrator.cast.xcast.R.style.dialog_dkt)
                .setView(dialogView)
                .setPositiveButton(com.renrator.cast.xcast.R.string.start_cast, castListener)
                .setNegativeButton(com.renrator.cast.xcast.R.string.cancel, null)
                .show();

        // The dialog's buttons exist only after show() has returned, which is why the styling
        // comes after the builder chain.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.WHITE);

        if (positiveButton != null) {
            positiveButton.setBackgroundResource(com.renrator.cast.xcast.R.drawable.yellow_rect);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#212121")));
        }

        // Must follow the findViewById calls above, since populateViews writes into those fields.
        populateViews();
    }

    /**
     * Leaves the layout defaults in place when device is null. titleView gets the device's
     * friendly name and service names go to subtitleView, while nameView gets the media item's
     * title.
     */
    private void populateViews() {
        if (device == null) {
            return;
        }
        coverView.setImageResource(com.renrator.cast.xcast.R.drawable.web_video_place_holder);
        titleView.setText(device == null? "": device.getFriendlyName());
        subtitleView.setText(device == null? "": device.getConnectedServiceNames());
        nameView.setText(mediaItem == null? "": mediaItem.getTitle());
    }
}
