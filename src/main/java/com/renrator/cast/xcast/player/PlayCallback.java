/*
 * Result of a launch started by MediaPlayerManager.play, relayed through LaunchHandler.
 */
package com.renrator.cast.xcast.player;

import com.renrator.cast.core.service.command.ServiceCommandError;

public interface PlayCallback {
    void onSuccess();

    void onError(ServiceCommandError error);
}
