/*
 * Sets out what a cast-device chooser panel offers its host: devices by position and count,
 * showing with a MediaItem, dismissing, refreshing rows and release. Hosts set a
 * CastActionListener for device clicks, disconnect and refresh, and a DismissListener for closing.
 * Both are plain protected fields, null until set, so subclasses must check them before calling.
 */
package unnamed;

import android.view.View;

import com.renrator.cast.core.device.ConnectableDevice;

public abstract class CastPanelBase {
    protected CastActionListener actionListener;
    protected DismissListener dismissListener;

    public void setActionListener(CastActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public abstract ConnectableDevice getDevice(int position);

    public abstract int getItemCount();

    public abstract void showDialog(MediaItem item);

    public abstract void clearSelection();

    public abstract void notifyAdapterChanged();

    public abstract void dismissCurrent();

    public abstract void release();

    public interface CastActionListener {
        void onDeviceClick(CastPanelBase panel, View itemView, int position);

        void onDisconnect(CastPanelBase panel, int buttonId);

        void onRefresh(CastPanelBase panel, View refreshButton);
    }

    public interface DismissListener {
        void onDismissed(CastPanelBase panel);
    }
}
