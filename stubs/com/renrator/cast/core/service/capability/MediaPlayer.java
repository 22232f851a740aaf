// Stand-in for the casting SDK: starting media and images on a TV.
package com.renrator.cast.core.service.capability;

import com.renrator.cast.core.core.MediaInfo;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.sessions.LaunchSession;

/**
 * Launches media (playMedia) and images (displayImage). The listeners extend
 * ResponseListener&lt;Object&gt; because the app overrides them as onSuccess(Object).
 */
public interface MediaPlayer {

    /** Receives a MediaLaunchObject. */
    interface LaunchListener extends ResponseListener<Object> {
    }

    /** Receives a MediaInfo. */
    interface MediaInfoListener extends ResponseListener<Object> {
    }

    /** What a launch hands back: its session and the controls of the launched media. */
    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);
}
