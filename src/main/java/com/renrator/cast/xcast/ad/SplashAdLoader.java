/*
 * Loads one interstitial for the splash screen, trying AdMob first and falling back to Facebook
 * Audience Network when AdMob fails or throws. Only a Facebook failure is reported through
 * onFailed. Both networks feed the same onLoaded, which stamps loadTime for the 30-minute expiry
 * and calls onReady, and show() displays whichever network loaded. Dismissal or failure ends in
 * release(), which drops the listener, detaches both ads and tells SplashAdManager to forget this
 * loader. Once released is set, both load methods return early, so no further load starts.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.DefaultPrefs;

public class SplashAdLoader {
    private InterstitialAd admobAd;
    private com.facebook.ads.InterstitialAd facebookAd;
    private SplashAdListener listener;
    private boolean released;
    private long loadTime;

    SplashAdLoader() {
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        loadAdmob(context);
    }

    public void show() {
        // The show time is saved before the check, so it is recorded even when no ad is loaded.
        DefaultPrefs.saveLong("LastSplashAdTime", System.currentTimeMillis());
        // AdMob wins if both networks report loaded.
        if (admobAd != null && admobAd.isLoaded()) {
            admobAd.show();
        } else if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        }
    }

    public void release() {
        released = true;
        // The listener is dropped first, so SDK callbacks that arrive after release cannot reach
        // the caller.
        listener = null;
        clearAdmob();
        clearFacebook();

        SplashAdManager.getInstance().onSplashAdReleased(this);
    }

    public boolean isReady() {
        return (admobAd != null && admobAd.isLoaded()) || (facebookAd != null && facebookAd.isAdLoaded());
    }

    public boolean isExpired() {
        // 1,800,000 ms is 30 minutes; a loader that never loaded keeps loadTime at 0 and never
        // expires.
        return loadTime > 0 && System.currentTimeMillis() - loadTime > 1800000L;
    }

    public boolean isReleased() {
        return released;
    }

    private void onLoaded() {
        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onReady();
        }
    }

    private void onFailed(int error) {
        if (listener != null) {
            // The listener is told before release(), because release() sets listener to null.
            listener.onFailed(error);
        }
        release();
    }

    private void loadAdmob(final Context context) {
        // Checking released stops a fallback from starting after the loader has been let go.
        if (context == null || released) return;
        try {
            admobAd = new InterstitialAd(context);
            admobAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
            admobAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // The failed AdMob object is cleared before falling back, so isReady and show
                    // only see the Facebook ad.
                    clearAdmob();
                    loadFacebook(context);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    onLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        listener.onOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onClosed();
                    }
                    // Closing ends this loader; the next splash needs a fresh one from
                    // SplashAdManager.
                    release();
                }
            });
            admobAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
            loadFacebook(context);
        }
    }

    private void loadFacebook(final Context context) {
        if (context == null || released) return;
        try {
            facebookAd = new com.facebook.ads.InterstitialAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (listener != null) {
                        listener.onOpened();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null) {
                        listener.onClosed();
                    }
                    release();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // -1024 is passed when the SDK gives no error object, and -1 comes from the
                    // catch below; the listener receives these codes as they are.
                    onFailed(adError != null ? adError.getErrorCode() : -1024);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    SplashAdLoader.this.onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookAd.loadAd();
        } catch (Exception ex) {
            ex.printStackTrace();
            onFailed(-1);
        }
    }

    private void clearAdmob() {
        if (admobAd != null) {
            // The AdMob ad only has its listener detached and the reference dropped, while the
            // Facebook ad is also destroyed.
            admobAd.setAdListener(null);
            admobAd = null;
        }
    }

    private void clearFacebook() {
        if (facebookAd != null) {
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    public interface SplashAdListener {
        void onReady();

        void onFailed(int error);

        void onOpened();

        void onClosed();
    }
}
