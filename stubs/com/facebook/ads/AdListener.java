// Stand-in for the Audience Network ad SDK: the base listener of an ad's load and click events.
package com.facebook.ads;

/**
 * Receives the load result and the clicks and impressions of an ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
