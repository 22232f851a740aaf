/*
 * Manages a particle-effect native ad and passes its rendered bitmap to registered listeners. When
 * an ad finishes loading, onLoaded forwards to notifyListeners. That method runs the base load
 * handling and then hands the ad's bitmap to each listener in registration order. getAdIfReady is
 * redirected to getOrCreateAd, which falls back to a fresh ad bound to DummyActivity.current when
 * no loaded ad is held.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedList;

public class FunnyAdManager extends AdManager {
    private static FunnyAdManager instance;

    /**
     * The list has no duplicate guard: a listener added twice is notified twice, and
     * removeListener drops only one entry.
     */
    private LinkedList<BitmapListener> listeners = new LinkedList<>();

    @Override
    protected AdUnit createAd(Context context, AdCallback listener) {
        return createFunnyAd(context, listener);
    }

    @Override
    public void onLoaded(AdUnit ad) {
        // The cast assumes every ad this manager loads is a FunnyNativeAd, as createAd produces.
        notifyListeners((FunnyNativeAd) ad);
    }

    @Override
    public AdUnit getAdIfReady() {
        return getOrCreateAd();
    }

    public static FunnyAdManager getInstance() {
        if (instance == null)
            instance = new FunnyAdManager();

        return instance;
    }

    private FunnyAdManager() {
    }

    @Override
    protected void onDummyChanged(boolean isHide) {
        DummyActivity.showFunnyOnCreate = isHide;
    }

    public FunnyNativeAd getOrCreateAd() {
        FunnyNativeAd ad = (FunnyNativeAd) super.getAdIfReady();
        // A replacement is built only while a DummyActivity is current. It gets no callback, so
        // its load is not reported back through onLoaded. Otherwise the base result, possibly
        // null, is returned.
        if (DummyActivity.current != null && (ad == null || !ad.isLoaded())) {
            ad = new FunnyNativeAd(DummyActivity.current);
        }
        return ad;
    }

    protected FunnyNativeAd createFunnyAd(Context context, AdCallback<FunnyNativeAd> listener) {
        FunnyNativeAd ad = new FunnyNativeAd(context);
        // Setting the callback is what lets the ad's onLoaded report to the given callback.
        ad.setListener(listener);
        return ad;
    }

    // Bitmap available
    public void notifyListeners(FunnyNativeAd currentAd) {
        super.onLoaded(currentAd);

        Bitmap bmp = currentAd.getBitmap();

        for (BitmapListener l : listeners) {
            l.onBitmapReady(bmp);
        }
    }

    Bitmap getBitmap() {
        // Returns null when there is no current ad or it has not loaded.
        if (currentAd != null && ((FunnyNativeAd) currentAd).isLoaded()) {
            return ((FunnyNativeAd) currentAd).getBitmap();
        }
        return null;
    }

    interface BitmapListener {
        void onBitmapReady(Bitmap bmp);
    }

    void addListener(BitmapListener l) {
        listeners.add(l);
    }

    void removeListener(BitmapListener l) {
        listeners.remove(l);
    }

    @Override
    protected String getAdName() {
        return "Funny";
    }
}
