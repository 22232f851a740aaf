/*
 * Receives the device volume as a fraction, for example 0.5 for half.
 */
package com.renrator.cast.xcast.player;

public interface VolumeListener {
    void onVolumeChanged(float volume);
}
