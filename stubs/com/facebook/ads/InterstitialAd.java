// Stand-in for the Audience Network ad SDK: a full-screen ad that loads a placeholder at once,
// fetches nothing, and reports load, shown and dismissed through its listener on the main looper.
// The SDK's aar (com.facebook.android:audience-network-sdk) does not run here: 4.13 and 4.14 lack
// onLoggingImpression, 4.99 and 5.1 fail the JVM's verifier (no stack map frames), and 5.6 and
// later load their code from a dex file, so their ads never load.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Interstitial ad. Loading succeeds at once with a placeholder; showing it reports displayed and
 * then dismissed. Callbacks go to the listener set at the time they are delivered.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns false when no ad is loaded. A shown ad is used up: it must be loaded again.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (listener != null) {
                    // The real SDK reports dismissed only when the user closes the ad; here it
                    // follows displayed straight away.
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
