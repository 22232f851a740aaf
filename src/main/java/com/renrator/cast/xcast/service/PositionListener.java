/*
 * Receives the media duration once it is known and each polled playback position.
 */
package com.renrator.cast.xcast.service;

public interface PositionListener {

    void onDuration(long duration);

    void onPosition(long position);
}
