// Stand-in for Google Play services' cast device class: only the one member the app calls.
package com.google.android.gms.cast;

/**
 * A Google Cast receiver as the platform describes it. No stand-in discovery produces one.
 */
public class CastDevice {

    /**
     * An obfuscated boolean getter of the real class; its meaning cannot be told from the one
     * caller, which counts a Chromecast-only device as castable only when this is true. The
     * stand-in answers false.
     */
    public boolean h() {
        return false;
    }
}
