// Stand-in for the AdMob ad SDK: the listener class of an ad, with empty default callbacks.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad; subclasses override the ones they need.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
