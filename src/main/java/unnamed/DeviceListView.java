/*
 * Lists discovered cast devices in a vertical RecyclerView and keeps its own list in step with the
 * shared DiscoveryManager. It subscribes to the manager on construction. On each accepted add or
 * any removal, it refills the list from the manager's available devices, refreshes the adapter and
 * tells the single DataSetChangeListener. stopDiscovery detaches it from the manager again.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.discovery.DiscoveryManagerListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.view.MyLinearLayoutManager;

import java.util.ArrayList;

public class DeviceListView extends RecyclerView implements DiscoveryManagerListener {
    private final ClickableListAdapter<ConnectableDevice> adapter;
    /**
     * Refilled in place with clear and addAll, never replaced, so the reference passed to setItems
     * and to listeners stays the same object.
     */
    private ArrayList<ConnectableDevice> devices = new ArrayList<>();
    private DataSetChangeListener dataSetChangeListener;
    private ArrayList<CastDevicePanel.DeviceSelectListener> removedListeners;


    public interface DataSetChangeListener {
        void onDataSetChanged(ArrayList<ConnectableDevice> devices, DeviceListView v);
    }

    public DeviceListView(Context context, boolean dark) {
        super(context);
        adapter = new ConnectedDevicesAdapter(dark,context);
        adapter.setItems(devices);
        setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
        // With no manager instance, registration is skipped and no discovery callbacks arrive.
        if (DiscoveryManager.getInstance() != null) {
            DiscoveryManager.getInstance().addListener(this);
        }
        removedListeners = new ArrayList<>();
    }

    /**
     * Calls a non-null listener once right away with the current list, so it can draw its initial
     * state.
     */
    public void setOnDataSetChangeListener(DeviceListView.DataSetChangeListener listener) {
        this.dataSetChangeListener = listener;
        if (listener != null) {
            listener.onDataSetChanged(devices, this);
        }
    }

    @Override
    public ClickableListAdapter<ConnectableDevice> getAdapter() {
        return adapter;
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        // Ignored
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        // Ignores null devices, devices whose id is already listed, and devices with no connected
        // service names. For example, a second add for an id already shown causes no refresh.
        if (device == null || containsDevice(device) || TextUtils.isEmpty(device.getConnectedServiceNames())) {
            return;
        }
        Log.i("jfldsjfldfl", "onDeviceAdded: "+ device.toString());
        devices.clear();
        // Takes the manager's full snapshot rather than appending the one device, so membership
        // and order follow the manager.
        devices.addAll(DiscoveryManager.getInstance().getAvailableDevices());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (dataSetChangeListener != null) {
            dataSetChangeListener.onDataSetChanged(devices, this);
        }
    }

    private boolean containsDevice(ConnectableDevice device) {
        if (device == null || devices.size() == 0) {
            return false;
        }
        for (ConnectableDevice d : devices) {
            // Devices count as equal by getId, not by instance.
            if (d != null && device.getId().equals(d.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        // Does not refill the list; it only redraws the rows and reports the same list again.
        adapter.notifyDataSetChanged();
        if (dataSetChangeListener != null) {
            dataSetChangeListener.onDataSetChanged(devices, this);
        }
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        if (device == null) {
            return;
        }
        Log.i("jfldsjfldfl", "onDeviceRemoved: "+device.toString());
        // Removal listeners are told before the list is refilled.
        notifyDeviceRemoved(device);
        devices.clear();
        devices.addAll(DiscoveryManager.getInstance().getAvailableDevices());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (dataSetChangeListener != null) {
            dataSetChangeListener.onDataSetChanged(devices, this);
        }
    }

    private void notifyDeviceRemoved(ConnectableDevice device) {
        if (removedListeners != null) {
            for (CastDevicePanel.DeviceSelectListener listener : removedListeners) {
                listener.onDeviceSelected(device);
            }
        }
    }


    public void stopDiscovery() {
        if (DiscoveryManager.getInstance() != null) {
            DiscoveryManager.getInstance().removeListener(this);
        }
    }

}
