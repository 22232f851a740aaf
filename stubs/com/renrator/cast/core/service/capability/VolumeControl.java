// Stand-in for the casting SDK: the volume of a TV.
package com.renrator.cast.core.service.capability;

import com.renrator.cast.core.service.capability.listeners.ResponseListener;

/**
 * Volume as a fraction from 0 to 1. VolumeListener extends ResponseListener&lt;Object&gt; because
 * the app overrides it as onSuccess(Object); it receives a Float.
 */
public interface VolumeControl {

    /** Receives the volume as a Float from 0 to 1. */
    interface VolumeListener extends ResponseListener<Object> {
    }

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    /** Reports every later change of the volume. */
    void subscribeVolume(VolumeListener listener);
}
