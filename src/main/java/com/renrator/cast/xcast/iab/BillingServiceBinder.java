/*
 * Wraps a BillingService in an Android Binder so a bound client can get that service instance.
 */
package com.renrator.cast.xcast.iab;

import android.os.Binder;

public class BillingServiceBinder  extends Binder {

    private BillingService service;

    public BillingServiceBinder(BillingService service) {
        this.service = service;
    }

    public BillingService getService() {
        return service;
    }
}
