package com.renrator.cast.xcast.player;

/**
 * Callbacks for player state transitions dispatched by PlayerStateDispatcher.
 */
public interface PlayerListener {
    void onPlay();
    void onPause2();
    void onFinish();
    void onStop2();
    void onBuffering();
}
