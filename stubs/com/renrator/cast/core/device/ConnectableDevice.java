// Stand-in for the casting SDK: a TV found on the network, here one named in the xcast.tvs setting.
package com.renrator.cast.core.device;

import android.os.Handler;
import android.os.Looper;

import com.renrator.cast.core.service.DeviceService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in TV with one service. It connects in memory (no network), asks for a PIN first when
 * its service is "webOS TV" or "Netcast TV", and hands out its in-memory {@link TvPlayer} as
 * MediaPlayer, MediaControl and VolumeControl. Listeners are told on the main looper.
 */
public class ConnectableDevice {
    private final String id;
    private final String friendlyName;
    private final DeviceService service;
    private final String subtitleCapability;
    private final TvPlayer player;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean pairingPending;

    public ConnectableDevice(String id, String friendlyName, String serviceName) {
        this.id = id;
        this.friendlyName = friendlyName;
        this.service = new DeviceService(serviceName) {
            @Override
            protected void onPairingKey(String pairingKey) {
                onPaired();
            }
        };
        // Kept simple: DLNA, Roku and webOS TV take SRT subtitles, every other service WebVTT.
        // The subtitle formats are the only capabilities the app asks about.
        if ("DLNA".equals(serviceName) || "Roku".equals(serviceName) || "webOS TV".equals(serviceName)) {
            subtitleCapability = "MediaPlayer.Subtitle.SRT";
        } else {
            subtitleCapability = "MediaPlayer.Subtitle.WebVTT";
        }
        this.player = new TvPlayer(this);
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * The name of the TV's service. It is reported from discovery on, not only once connected,
     * because the device list shows only devices that already name a service.
     */
    public String getConnectedServiceNames() {
        return service.getServiceName();
    }

    public Collection<DeviceService> getServices() {
        return Collections.singletonList(service);
    }

    public boolean hasCapability(String capability) {
        return subtitleCapability.equals(capability);
    }

    /** The TV's player for MediaPlayer, MediaControl and VolumeControl; null for other types. */
    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(player) ? controllerClass.cast(player) : null;
    }

    public boolean isConnected() {
        return connected;
    }

    /** A null listener, or one already added, is ignored. */
    public void addListener(ConnectableDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports onDeviceReady, or first onPairingRequired (PIN_CODE) for webOS TV and Netcast TV,
     * which become ready once a pairing key is sent. The stand-in shows no PIN, so any key pairs.
     */
    public void connect() {
        if (connected) {
            notifyReady();
            return;
        }
        String serviceName = service.getServiceName();
        if ("webOS TV".equals(serviceName) || "Netcast TV".equals(serviceName)) {
            pairingPending = true;
            mainHandler.post(() -> {
                for (ConnectableDeviceListener l : listeners) {
                    l.onPairingRequired(this, service, DeviceService.PairingType.PIN_CODE);
                }
            });
            return;
        }
        connected = true;
        notifyReady();
    }

    private void onPaired() {
        if (!pairingPending) {
            return;
        }
        pairingPending = false;
        connected = true;
        notifyReady();
    }

    /**
     * Ends the connection (or a pairing under way) and reports onDeviceDisconnected; a device
     * that was not connected reports nothing. Play-state and volume subscriptions end with it.
     */
    public void disconnect() {
        if (!connected && !pairingPending) {
            return;
        }
        connected = false;
        pairingPending = false;
        player.dropSubscriptions();
        mainHandler.post(() -> {
            for (ConnectableDeviceListener l : listeners) {
                l.onDeviceDisconnected(this);
            }
        });
    }

    private void notifyReady() {
        mainHandler.post(() -> {
            for (ConnectableDeviceListener l : listeners) {
                l.onDeviceReady(this);
            }
        });
    }

    @Override
    public String toString() {
        return friendlyName + " (" + service.getServiceName() + ", " + id + ")";
    }
}
