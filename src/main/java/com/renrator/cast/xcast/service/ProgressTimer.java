/*
 * Keeps a simulated position without asking the device. Callers seed the position and duration,
 * then drive the loop with start, pause, resume or reset. The loop runs on the handler of the
 * constructing thread and reports each step to every registered ProgressListener.
 */
package com.renrator.cast.xcast.service;

import android.os.Handler;

import java.util.ArrayList;

import unnamed.ProgressListener;

// Advances the playback position locally once per second and notifies listeners.
class ProgressTimer {

    private Handler handler = new Handler();
    private long position, duration;
    private boolean paused;
    /**
     * Null listeners are ignored; a listener added twice is kept twice and notified once per
     * entry.
     */
    private ArrayList<ProgressListener> listeners = new ArrayList<>();

    public void addListener(ProgressListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            if (paused) {
                handler.removeCallbacks(this);
                return;
            }
            handler.removeCallbacks(this);
            // Each tick adds 1000 to position. Example: with duration 3000 and position 1500, the
            // next tick reports 2500. The one after reaches 3500, which is at least 3000, so
            // position wraps to 0, onComplete fires and the loop keeps running. A duration of 0
            // completes on every tick.
            position += 1000;
            if (position >= duration) {
                position = 0;
                notifyEnd();
            } else {
                notifyTick(position);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void notifyTick(long position) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(position);
        }
    }

    private void notifyEnd() {
        for (ProgressListener listener : listeners) {
            listener.onComplete();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void resume() {
        // Acts only after pause(). The loop restarts at once, so the first step comes without the
        // one-second wait that start() uses.
        if (!paused) {
            return;
        }
        paused = false;
        handler.post(tickTask);
    }

    /**
     * Starts ticking from the current position, the first tick one second from now. Calling it
     * again while ticking restarts the one-second wait, so only one loop runs.
     */
    public void start() {
        paused = false;
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask, 1000);
    }

    public void pause() {
        paused = true;
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
        }
    }

    public void reset() {
        // pause() runs first so that no pending tick runs after the values are zeroed.
        pause();
        duration = 0;
        position = 0;
    }
}
