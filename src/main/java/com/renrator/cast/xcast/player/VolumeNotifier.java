package com.renrator.cast.xcast.player;

import java.util.ArrayList;

/**
 * Passes the device volume (a 0..1 fraction) on to the registered volume listeners.
 */
public class VolumeNotifier {
    private final ArrayList<VolumeListener> listeners = new ArrayList<>();

    public void addListener(VolumeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VolumeListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(float volume) {
        // Iterates a copy so a listener may add or remove listeners while it is being notified.
        for (VolumeListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged(volume);
        }
    }
}
