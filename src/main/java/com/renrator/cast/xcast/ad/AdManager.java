package com.renrator.cast.xcast.ad;

import android.content.Context;

import com.renrator.cast.xcast.MyApplication;

import unnamed.Analytics;
import unnamed.PurchaseChecker;

public abstract class AdManager<T extends AdUnit> implements AdCallback<T> {

    /**
     * The managers share no instance of this base; the application reaches them through the
     * full-screen one for its start-up call, init.
     */
    public static AdManager getInstance() {
        return FullAdManager.getInstance();
    }

    /**
     * Starts the ads once at app start for a user who sees ads: loads the splash ad that
     * MainActivity shows once loaded, and asks the managers that load through DummyActivity for
     * their first ad, so that DummyActivity loads them when it is created.
     */
    public void init(Context context) {
        if (!PurchaseChecker.shouldShowAds()) {
            return;
        }
        SplashAdManager.getInstance().loadSplashAd(context, null);
        FullAdManager.getInstance().loadAd();
        FunnyAdManager.getInstance().loadAd();
        ResultCardAdManager.getInstance().loadAd();
    }

    private int retryCount = 0;

    /**
     * After 2 minutes still loading, a stuck load is dropped and retried up to 3 times in a row.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentAd != null && !currentAd.isLoaded()) {
                // On the fourth timeout the ad is closed but currentAd stays set, so loadAd does
                // not start another.
                if (retryCount >= 3) {
                    currentAd.close();
                    return;
                }
                ++retryCount;
                final T loadingAd = currentAd;
                // Cleared before close() so the onAdReleased callback finds nothing to clear.
                currentAd = null;
                loadingAd.close();
                loadAd();
            }
        }
    };


    public void loadAd() {
        if (!PurchaseChecker.shouldShowAds()) {
            return;
        }
        // Ads load only while a DummyActivity exists; the first call and any call within 3 s of a
        // launch log nothing.
        if (DummyActivity.current == null) {
            if (!firstRun && !DummyActivity.isRecentlyLaunched()) {
                Analytics.logStatus("NoDummy", getAdName(), false);
            }
            firstRun = false;
            onDummyChanged(true);
            return;
        }
        onDummyChanged(false);
        AdWarmer.warmUp(DummyActivity.current);

        // An expired ad is dropped first so a new load can start in its place.
        releaseExpired();
        if (currentAd == null) {
            // Reset loading when timeout and load again.
            MyApplication.getInstance().cancelRunnable(retryRunnable);
            MyApplication.getInstance().runDelayed(retryRunnable, 2 * 60000);

            currentAd = createAd(DummyActivity.current, this);
            currentAd.load();
        }
    }

    /**
     * Returns the ad loading now, which may not have finished loading.
     */
    public T getAdIfReady() {
        if (DummyActivity.current == null) {
            return null;
        }
        AdWarmer.warmUp(DummyActivity.current);

        releaseExpired();
        return currentAd;
    }

    public void releaseExpired() {
        if (currentAd != null && currentAd.isExpired()) {
            final T expired = currentAd;
            currentAd = null;
            expired.close();
        }
    }

    public void onAdDismissed(T ad) {
        if (ad == currentAd) {
            currentAd = null;
        }
    }

    public void onAdReleased(T ad) {
        if (ad == currentAd) {
            currentAd = null;
        }
    }

    @Override
    public void onLoaded(T ad) {
        // Only the ad being loaded resets the retry count; loads of older ads are ignored.
        if (ad == currentAd) {
            // Cancel the pending retry.
            retryCount = 0;
            MyApplication.getInstance().cancelRunnable(retryRunnable);
        }
    }

    protected T currentAd;

    protected abstract T createAd(Context context, AdCallback<T> listener);

    protected abstract String getAdName();

    protected abstract void onDummyChanged(boolean activated);

    private boolean firstRun = true;
}
