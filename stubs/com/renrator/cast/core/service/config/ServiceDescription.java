// Stand-in for the casting SDK: what discovery learned about a TV's service.
package com.renrator.cast.core.service.config;

/** Description of a discovered service. */
public class ServiceDescription {

    /**
     * The platform's own device object behind the service (a Chromecast's CastDevice, for
     * example). The stand-in TVs are not found through any platform API, so there is none: null.
     */
    public Object getDevice() {
        return null;
    }
}
