/*
 * Player states; MediaPlayerManager maps the device's play-state reports onto these.
 */
package com.renrator.cast.xcast.player;

/**
 * Simple Player State.
 *
 */

public enum PlayerState {
    PLAYING,PAUSED,FINISHED,IDLE, BUFFERING,STOPPED,

    UNKNOWN,;
}
