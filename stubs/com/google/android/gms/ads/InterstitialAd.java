// Stand-in for the AdMob ad SDK: a full-screen ad that loads a placeholder at once, fetches
// nothing, and reports loaded, opened and closed through its listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Interstitial ad. Loading succeeds at once with a placeholder; showing it reports opened and
 * then closed. Callbacks go to the listener set at the time they are delivered.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Nothing is fetched, so the unit is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing when no ad is loaded. A shown ad is used up: it must be loaded again.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
                if (listener != null) {
                    // The real SDK calls onAdClosed only when the user closes the ad; here it
                    // follows onAdOpened at once.
                    listener.onAdClosed();
                }
            }
        });
    }
}
