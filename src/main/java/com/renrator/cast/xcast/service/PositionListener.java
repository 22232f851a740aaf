package com.renrator.cast.xcast.service;

/**
 * Receives playback values from PositionUpdater.
 */
public interface PositionListener {

    void onPosition(long pos);

    void onDuration(long duration);
}
