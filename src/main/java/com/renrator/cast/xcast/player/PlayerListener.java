/*
 * State callbacks that PlayerStateDispatcher calls on each state change.
 */
package com.renrator.cast.xcast.player;

public interface PlayerListener {
    void onPlay();
    void onPlaybackPaused();
    void onFinish();
    void onPlaybackStopped();
    void onBuffering();
}
