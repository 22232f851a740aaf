/*
 * Lazily created singleton that loads VideoFolderAd units through the AdManager retry logic and
 * keeps the last loaded one apart from the base currentAd. Each load result destroys the ad held
 * before it, becomes the one takeAd returns, and is passed to every registered listener.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

import java.util.LinkedList;

public class VideoFolderAdManager extends AdManager {
    private static VideoFolderAdManager instance;

    public static VideoFolderAdManager getInstance() {
        if (instance == null) {
            instance = new VideoFolderAdManager();
        }
        return instance;
    }

    private VideoFolderAdManager() {
    }

    protected VideoFolderAd createVideoFolderAd(Context context, AdCallback<VideoFolderAd> listener) {
        VideoFolderAd ad = new VideoFolderAd(context);
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected AdUnit createAd(Context context, AdCallback listener) {
        return createVideoFolderAd(context, listener);
    }

    @Override
    protected String getAdName() {
        return "VideoFolder";
    }

    /**
     * Separate from the base currentAd, which tracks the ad being loaded and retried.
     */
    private VideoFolderAd currentAd2;

    @Override
    public void onLoaded(AdUnit ad) {
        replaceAd((VideoFolderAd) ad);
    }

    public void replaceAd(VideoFolderAd ad) {
        // Resets the retry count and cancels the pending retry when this is the base's current ad.
        super.onLoaded(ad);
        if (currentAd2 != null) {
            currentAd2.destroy();
        }
        currentAd2 = ad;
        for (AdCallback<VideoFolderAd> listener : listeners) {
            listener.onLoaded(ad);
        }
    }

    public VideoFolderAd takeAd() {
        // An expired ad is destroyed and null returned; a valid one stays held, so repeated calls
        // return the same ad.
        if (currentAd2 != null && currentAd2.isExpired()) {
            currentAd2.destroy();
            currentAd2 = null;
        }
        return currentAd2;
    }

    public void releaseAd(VideoFolderAd ad){
        if (ad != null) {
            // Clears the base currentAd only when it is this ad, which lets the next loadAd start
            // a new one.
            onAdDismissed(ad);
        }
    }

    private LinkedList<AdCallback<VideoFolderAd>> listeners = new LinkedList<>();

    public void addListener(AdCallback<VideoFolderAd> listener) {
        listeners.add(listener);
    }

    public void removeListener(AdCallback<VideoFolderAd> listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDummyChanged(boolean activated) {
    }
}
