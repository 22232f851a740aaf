/*
 * Callback contract for being told when a casting device connects or disconnects.
 */
package unnamed;

import com.renrator.cast.core.device.ConnectableDevice;

public interface DeviceConnectionListener {
  void onDeviceConnected(ConnectableDevice device);
  void onDeviceDisconnected(ConnectableDevice device);
}
