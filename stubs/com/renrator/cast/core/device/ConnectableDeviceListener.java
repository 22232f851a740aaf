// Stand-in for the casting SDK: the connection callbacks of a TV.
package com.renrator.cast.core.device;

import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.core.service.command.ServiceCommandError;

import java.util.List;

/** Told, on the main looper, how a connection to a TV goes. */
public interface ConnectableDeviceListener {
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);

    void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}
