/*
 * Four outcomes a purchase can end in, from success to subscription expiry.
 */
package com.renrator.cast.xcast.iab;

public enum PurchaseState {

        PurchasedSuccessfully,
        Canceled,
        Refunded,
        SubscriptionExpired;

}
