// Stand-in for the casting SDK: one service (DLNA, Chromecast, Roku ...) of a TV.
package com.renrator.cast.core.service;

import com.renrator.cast.core.service.config.ServiceDescription;

/**
 * A TV's service, named as the app matches it ("DLNA", "webOS TV" ...). It takes the pairing key
 * the user types and keeps the last one it was sent.
 */
public class DeviceService {

    public enum PairingType {
        FIRST_SCREEN, PIN_CODE, MIXED
    }

    private final String serviceName;
    private final ServiceDescription serviceDescription = new ServiceDescription();
    private String pairingKey;

    public DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void sendPairingKey(String pairingKey) {
        this.pairingKey = pairingKey;
        onPairingKey(pairingKey);
    }

    /** The last pairing key this service was sent, or null. */
    public String getPairingKey() {
        return pairingKey;
    }

    /** Called with each key sent; the device that owns the service finishes pairing here. */
    protected void onPairingKey(String pairingKey) {
    }
}
