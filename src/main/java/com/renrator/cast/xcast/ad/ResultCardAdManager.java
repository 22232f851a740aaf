/*
 * Singleton AdManager for the result-screen card ad. It supplies the ad name, builds CardAd units
 * wired to the callback that AdManager passes in, and forwards each load to extra listeners
 * registered through addListener. A load reaches AdManager's onLoaded first and then every
 * registered listener, in the order they were registered.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

import java.util.LinkedList;

public class ResultCardAdManager extends AdManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static ResultCardAdManager instance;
    private LinkedList<AdCallback<CardAd>> listeners = new LinkedList<>();

    public static ResultCardAdManager getInstance() {
        if (instance == null) {
            instance = new ResultCardAdManager();
        }
        return instance;
    }

    private ResultCardAdManager() {}

    @Override
    protected String getAdName() {
        return "ResultCard";
    }

    @Override
    protected AdUnit createAd(Context context, AdCallback callback) {
        return createCardAd(context, callback);
    }

    @Override
    protected void onDummyChanged(boolean showExit) {
        DummyActivity.showExitOnCreate = showExit;
    }

    @Override
    public void onLoaded(AdUnit ad) {
        // The cast relies on every unit handled here being a CardAd, which holds for units built
        // by createAd.
        onCardLoaded((CardAd) ad);
    }

    protected CardAd createCardAd(Context context, AdCallback<CardAd> callback) {
        CardAd cardAd = new CardAd(context);
        cardAd.setListener(callback);
        return cardAd;
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    public void onCardLoaded(CardAd ad) {
        super.onLoaded(ad);
        // Listeners run in the order they were registered; a listener added twice is called twice,
        // and removeListener drops only one occurrence.
        for (AdCallback<CardAd> listener : listeners) {
            listener.onLoaded(ad);
        }
    }

    public void addListener(AdCallback<CardAd> listener) {
        listeners.add(listener);
    }

    public void removeListener(AdCallback<CardAd> listener) {
        listeners.remove(listener);
    }
}
