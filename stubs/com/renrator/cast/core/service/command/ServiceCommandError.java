// Stand-in for the casting SDK: the error a TV command reports.
package com.renrator.cast.core.service.command;

/**
 * A failed command. It is an Error because the app hands it on where a java.lang.Error is
 * expected (PlaybackControl.PositionCallback.onErrorReceived).
 */
public class ServiceCommandError extends Error {

    public ServiceCommandError(String message) {
        super(message);
    }

    /**
     * The app reads code 2100 as "restart the background service". The stand-in's errors carry
     * only a message, so their code is 0.
     */
    public int getCode() {
        return 0;
    }
}
