// Stand-in for the casting SDK: TV discovery, reporting the stand-in TVs named in the xcast.tvs setting.
package com.renrator.cast.core.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrator.cast.core.device.ConnectableDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds no TV on the network: start() reads the Java system property {@value #TVS_PROPERTY}, a
 * ';'-separated list of "Name:ServiceName" entries (e.g. "Living Room:DLNA;Kitchen:Chromecast"),
 * and reports each entry of a registered device type as a {@link ConnectableDevice}. None when
 * the setting is unset or empty. Listeners are told on the main looper.
 */
public class DiscoveryManager {
    public static final String TVS_PROPERTY = "xcast.tvs";

    public enum PairingLevel {
        ON
    }

    private static DiscoveryManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final Set<String> deviceTypes = new HashSet<>();

    private DiscoveryManager() {
    }

    /**
     * Makes a new manager (no devices, no listeners). The stand-in needs no network, so the
     * context is not kept.
     */
    public static void init(Context context) {
        instance = new DiscoveryManager();
    }

    /** The manager, or null before init. */
    public static DiscoveryManager getInstance() {
        return instance;
    }

    /** The service names the app knows; setting entries of other services are not reported. */
    public void registerDefaultDeviceTypes() {
        deviceTypes.addAll(Arrays.asList("DLNA", "Chromecast", "Roku", "AirPlay", "webOS TV",
                "Netcast TV", "FireTV"));
    }

    /**
     * ON is the only level the app sets; at it the stand-in TVs that pair (webOS TV, Netcast TV)
     * ask for a PIN, so there is nothing to keep.
     */
    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    /**
     * A null listener, or one already added, is ignored. A listener added after devices were
     * found is told about each of them (onDeviceAdded), as the device list expects.
     */
    public void addListener(DiscoveryManagerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        for (ConnectableDevice device : getAvailableDevices()) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onDeviceAdded(this, device);
                }
            });
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the setting and reports each new device to the listeners. Entries without a name, a
     * ':' or a registered service are skipped; an entry already found keeps its device.
     */
    public void start() {
        String setting = System.getProperty(TVS_PROPERTY);
        if (setting == null) {
            return;
        }
        for (String entry : setting.split(";")) {
            int colon = entry.lastIndexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = entry.substring(0, colon).trim();
            String serviceName = entry.substring(colon + 1).trim();
            if (name.isEmpty() || !deviceTypes.contains(serviceName)) {
                continue;
            }
            // The id is derived from the entry, so the same TV keeps its id from run to run.
            String id = UUID.nameUUIDFromBytes((name + ":" + serviceName)
                    .getBytes(StandardCharsets.UTF_8)).toString();
            if (devices.containsKey(id)) {
                continue;
            }
            ConnectableDevice device = new ConnectableDevice(id, name, serviceName);
            devices.put(id, device);
            mainHandler.post(() -> {
                for (DiscoveryManagerListener l : listeners) {
                    l.onDeviceAdded(this, device);
                }
            });
        }
    }

    /** The devices found so far, in the order they were found. */
    public Collection<ConnectableDevice> getAvailableDevices() {
        return new ArrayList<>(devices.values());
    }
}
