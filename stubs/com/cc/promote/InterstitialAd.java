// Stand-in for the cross-promotion ad SDK: a full-screen ad that loads a placeholder at once,
// fetches nothing, and reports loaded, opened and dismissed through its listener on the main looper.
package com.cc.promote;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import unnamed.InterstitialAdListener;

/**
 * Interstitial ad. Loading succeeds at once with a placeholder; showing it reports opened and
 * then dismissed.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private AdInfo loadedAd;

    /**
     * Loads an ad for the unit and reports it to the listener.
     */
    public void load(Activity activity, String adUnitId, InterstitialAdListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = new AdInfo();
                if (InterstitialAd.this.listener != null) {
                    InterstitialAd.this.listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    /**
     * Shows the loaded ad; false when none is loaded. A shown ad is used up.
     */
    public boolean show(Activity activity) {
        final AdInfo ad = loadedAd;
        if (ad == null) {
            return false;
        }
        loadedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened(ad);
                }
                if (listener != null) {
                    listener.onAdDismissed(ad);
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loadedAd = null;
    }

    /**
     * One loaded ad, handed to the listener.
     */
    public static class AdInfo {
    }
}
