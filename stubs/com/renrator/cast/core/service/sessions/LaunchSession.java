// Stand-in for the casting SDK: the session of one media launch on a TV.
package com.renrator.cast.core.service.sessions;

import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;

/** One launch of a media item; closing it stops that item if the TV still plays it. */
public class LaunchSession {
    private final TvPlayer player;

    public LaunchSession(TvPlayer player) {
        this.player = player;
    }

    /** A null listener is accepted. */
    public void close(ResponseListener<Object> listener) {
        player.closeSession(this, listener);
    }
}
