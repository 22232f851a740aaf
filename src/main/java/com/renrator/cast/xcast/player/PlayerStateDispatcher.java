/*
 * Fans a player state out to the registered PlayerListeners, with one callback method per state.
 * MediaPlayerManager calls dispatch only when its state actually changes, so each callback marks a
 * transition.
 */
package com.renrator.cast.xcast.player;

import java.util.ArrayList;

public class PlayerStateDispatcher {
    private final ArrayList<PlayerListener> listeners = new ArrayList<>();

    public void addListener(PlayerListener listener) {
        if (listeners == null) {
            return;
        }
        // Duplicates are allowed: a listener added twice is called twice for each state, and one
        // remove takes out only one entry.
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void dispatch(PlayerState state) {
        // IDLE and UNKNOWN have no callback and are dropped here.
        switch (state) {
            case PLAYING:
                notifyPlaying();
                break;
            case PAUSED:
                notifyPaused();
                break;
            case FINISHED:
                notifyFinished();
                break;
            case BUFFERING:
                notifyBuffering();
                break;
            case STOPPED:
                notifyStopped();
                break;
            default:
                break;
        }
    }

    private void notifyPlaying() {
        // Listeners run on the caller's thread, in the order they were added.
        for (PlayerListener listener : listeners) {
            listener.onPlay();
        }
    }

    private void notifyPaused() {
        for (PlayerListener listener : listeners) {
            listener.onPlaybackPaused();
        }
    }

    private void notifyFinished() {
        for (PlayerListener listener : listeners) {
            listener.onFinish();
        }
    }

    private void notifyBuffering() {
        for (PlayerListener listener : listeners) {
            listener.onBuffering();
        }
    }

    private void notifyStopped() {
        for (PlayerListener listener : listeners) {
            listener.onPlaybackStopped();
        }
    }
}
