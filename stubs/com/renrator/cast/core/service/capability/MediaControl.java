// Stand-in for the casting SDK: the playback controls of a TV.
package com.renrator.cast.core.service.capability;

import com.renrator.cast.core.service.capability.listeners.ResponseListener;

/**
 * Play, pause, stop, skip, seek and the position, duration and play-state reports of the media
 * a TV plays. The typed listeners extend ResponseListener&lt;Object&gt; because the app overrides
 * them as onSuccess(Object); the values they receive are a Long (position, duration, in ms) and
 * a PlayStateStatus. Null listeners are accepted.
 */
public interface MediaControl {

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    /** Receives PlayStateStatus values. */
    interface PlayStateListener extends ResponseListener<Object> {
    }

    /** Receives the position as a Long in ms. */
    interface PositionListener extends ResponseListener<Object> {
    }

    /** Receives the duration as a Long in ms. */
    interface DurationListener extends ResponseListener<Object> {
    }

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getPosition(PositionListener listener);

    void getDuration(DurationListener listener);

    /** Reports every later change of the play state. */
    void subscribePlayState(PlayStateListener listener);
}
