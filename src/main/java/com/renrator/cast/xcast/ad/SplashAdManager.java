/*
 * Singleton that keeps at most one SplashAdLoader and reuses it across requests until it expires
 * or releases itself. loadSplashAd returns the current loader with the new listener attached, or
 * starts a fresh one. The loader calls onSplashAdReleased when it is released, which clears the
 * slot.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

public class SplashAdManager {
    private SplashAdLoader splashAd;
    private static SplashAdManager instance;

    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public SplashAdLoader loadSplashAd(Context context, SplashAdLoader.SplashAdListener listener) {
        // A live loader that has not expired is reused, and the new listener replaces the previous
        // one.
        if (splashAd != null && !splashAd.isReleased()) {
            if (splashAd.isExpired()) {
                // release() calls back into onSplashAdReleased, which clears splashAd before the
                // replacement is created.
                splashAd.release();
            } else {
                splashAd.setListener(listener);
                return splashAd;
            }
        }
        splashAd = new SplashAdLoader();
        splashAd.setListener(listener);
        splashAd.load(context);
        return splashAd;
    }

    public void show() {
        if (splashAd != null) {
            if (splashAd.isExpired()) {
                // An expired ad is released instead of shown, so nothing appears on this call.
                splashAd.release();
            } else {
                splashAd.show();
            }
        }
    }

    void onSplashAdReleased(SplashAdLoader splashAd) {
        // The identity check keeps a stale loader's release from clearing a newer loader.
        if (this.splashAd == splashAd) {
            this.splashAd = null;
        }
    }
}
