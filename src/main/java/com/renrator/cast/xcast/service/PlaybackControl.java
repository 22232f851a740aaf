package com.renrator.cast.xcast.service;

import unnamed.MediaItem;

/**
 * Playback commands that the deprecated PlayService's binder offers its clients, with the
 * callbacks it reports through.
 */
public interface PlaybackControl {

    /** Asks the device for its playback position; the answer goes to the callback. */
    void requestPosition(PositionCallback callback);

    /** Selects the media to cast next. */
    void playMedia(MediaItem media);

    /** Playback events of the service. */
    interface PlaybackEventListener {
        void onPosition(int position);

        void onPaused();

        void onStopped();

        void onPlaying();

        void onBuffering();

        void onFinished();

        void onLaunched();
    }

    /** Answer to {@link #requestPosition(PositionCallback)}. */
    interface PositionCallback {
        /**
         * Reached in answer to requestPosition; failures go to onErrorReceived.
         */
        void onPositionReceived(Long position);

        void onErrorReceived(Error err);
    }
}
