// Stand-in for the casting SDK: the error half of every command callback.
package com.renrator.cast.core.service.capability.listeners;

import com.renrator.cast.core.service.command.ServiceCommandError;

/** Told when a command to a TV fails. */
public interface ErrorListener {
    void onError(ServiceCommandError error);
}
