/*
 * Contract for one ad: start loading, report loaded or expired state, and close it.
 */
package com.renrator.cast.xcast.ad;

public interface AdUnit {
    void load();
    boolean isLoaded();
    boolean isExpired();
    boolean close();
}
