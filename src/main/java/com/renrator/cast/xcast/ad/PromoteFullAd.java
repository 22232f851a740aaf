/*
 * Wraps one promote interstitial for a given activity as an AdUnit. It tracks state in loadedAt: 0
 * before loading, the load time once onAdLoaded fires, and -1 after dismissal or close.
 */
package com.renrator.cast.xcast.ad;

import android.app.Activity;

import com.cc.promote.InterstitialAd;

import unnamed.InterstitialAdListener;

public class PromoteFullAd implements AdUnit, InterstitialAdListener {
    private InterstitialAd promoteAd;
    private Activity activity;
    private long loadedAt = 0;

    public PromoteFullAd(Activity activity) {
        this.activity = activity;
        promoteAd = new InterstitialAd();
    }

    @Override
    public boolean isLoaded() {
        // Requires both a recorded load and an ad not yet destroyed by close.
        return loadedAt > 0 && promoteAd != null;
    }


    @Override
    public boolean isExpired() {
        if (isFailed())
            return true;

        // Expires 30 minutes (1800000 ms) after loading.
        return loadedAt > 0 && System.currentTimeMillis() - loadedAt > 1800000L;
    }

    private boolean isFailed() {
        return loadedAt == -1;
    }

    @Override
    public void load() {
        // Passing this as the listener lets onAdLoaded stamp loadedAt.
        promoteAd.load(activity, "YOUR_PROMOTE_AD_ID", this);
    }

    public boolean isReady() {
        // Readiness is tested by calling show, so a true result comes from an actual show call,
        // not a passive query.
        return promoteAd != null && promoteAd.show(activity);
    }

    @Override
    public boolean close() {
        // loadedAt is set to -1 first, so after close the ad counts as expired whichever branch
        // runs.
        markFailed();
        if (promoteAd != null) {
            promoteAd.destroy();
            promoteAd = null;
            return true;
        }

        loadedAt = -1;
        return false;
    }

    private void markFailed() {
        loadedAt = -1L;
    }

    @Override
    public void onAdLoaded(InterstitialAd.AdInfo ad) {
        loadedAt = System.currentTimeMillis();
    }

    @Override
    public void onAdClicked(InterstitialAd.AdInfo ad) {
    }

    @Override
    public void onAdOpened(InterstitialAd.AdInfo ad) {
    }

    @Override
    public void onAdDismissed(InterstitialAd.AdInfo ad) {
        // Dismissal also sets -1, so isExpired reports true afterwards.
        loadedAt = -1L;
    }
}
