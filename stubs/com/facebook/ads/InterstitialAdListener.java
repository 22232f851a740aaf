// Stand-in for the Audience Network ad SDK: the listener of a full-screen ad.
package com.facebook.ads;

/**
 * Adds the shown and dismissed events of an interstitial to {@link AdListener}.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
