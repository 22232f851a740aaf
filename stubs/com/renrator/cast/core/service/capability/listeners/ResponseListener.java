// Stand-in for the casting SDK: the callback of a command sent to a TV.
package com.renrator.cast.core.service.capability.listeners;

import com.renrator.cast.core.service.command.ServiceCommandError;

/**
 * Told the result of a command. The stand-in delivers every result on the main looper.
 */
public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
