// Stand-in for the casting SDK: the callbacks of TV discovery.
package com.renrator.cast.core.discovery;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.service.command.ServiceCommandError;

/** Told, on the main looper, which TVs discovery found. */
public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
