/*
 * Lets a screen outside the main one pick a cast device for an item. show stores the item and
 * opens the device panel, which is made once and then reused. A tap connects the chosen device
 * with this picker as its listener and closes the panel at once. When the device reports ready,
 * the picker unregisters, makes the device current in MediaPlayerManager and hands the stored item
 * to the callback once. Pairing requests on the way open a confirm or PIN dialog.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.ConnectableDeviceListener;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import java.util.List;

/**
 * Device picker of the screens outside the main one: shows the devices for an item, connects the
 * one tapped and hands the item back once that device is ready.
 */
public class DevicePicker implements CastPanelBase.CastActionListener, ConnectableDeviceListener {
    private final Activity activity;
    private final ResultCallback<MediaItem> onReady;
    private CastDevicePanel panel;
    /**
     * The item waiting for a ready device. A later show replaces it.
     */
    private MediaItem pendingItem;

    public DevicePicker(Activity activity, ResultCallback<MediaItem> onReady) {
        this.activity = activity;
        this.onReady = onReady;
    }

    public void show(MediaItem item) {
        pendingItem = item;
        if (panel == null) {
            panel = new CastDevicePanel(activity, false);
            panel.setActionListener(this);
        }
        panel.showDialog(item);
    }

    public void release() {
        if (panel != null) {
            // The listener is detached first, so no click reaches this picker during or after
            // release.
            panel.setActionListener(null);
            panel.release();
        }
    }

    @Override
    public void onDeviceClick(CastPanelBase panel, View itemView, int position) {
        ConnectableDevice device = panel.getDevice(position);
        // If no device is at the position, the panel is only closed.
        if (device != null) {
            // The listener is added before connect, so the ready callback cannot be missed.
            device.addListener(this);
            device.connect();
        }
        panel.dismissCurrent();
    }

    @Override
    public void onDisconnect(CastPanelBase panel, int buttonId) {
        panel.dismissCurrent();
    }

    @Override
    public void onRefresh(CastPanelBase panel, View refreshButton) {
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        // Unregistered so that later events from this device no longer reach the picker.
        device.removeListener(this);
        // The device becomes current before the callback runs, so the callback can cast to it at
        // once.
        MediaPlayerManager.getInstance().setDevice(device);
        if (pendingItem != null && !activity.isFinishing()) {
            MediaItem item = pendingItem;
            // Cleared before the callback, so a show called from inside the callback keeps its new
            // item, and a second ready event sends nothing.
            pendingItem = null;
            onReady.onResult(item);
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        // As on the main screen: a first-screen TV asks the user to accept there, the others take a PIN.
        if (pairingType == DeviceService.PairingType.FIRST_SCREEN) {
            DialogHelper.showConnectRequestDialog(activity, device);
        } else {
            DialogHelper.showPinDialog(activity, device, service, null);
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        // A failure only unregisters. The pending item stays, so another device that becomes ready
        // later still receives it.
        device.removeListener(this);
    }
}
