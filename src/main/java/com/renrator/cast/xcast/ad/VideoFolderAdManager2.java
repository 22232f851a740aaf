/*
 * Keeps a single lazily created manager that holds the current video-folder ad and a list of
 * callbacks. A newly loaded ad goes through replaceAd, which runs the base AdManager bookkeeping,
 * destroys the previous ad, keeps the new one and passes it to every registered callback.
 * getAvailableAd hands out the current ad only while it is not expired.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

import java.util.LinkedList;

public class VideoFolderAdManager2 extends AdManager
{
    private static VideoFolderAdManager2 instance;
    private VideoFolderAd2 currentAd3;
    private LinkedList<AdCallback<VideoFolderAd2>> listeners = new LinkedList<AdCallback<VideoFolderAd2>>();

    @Override
    protected AdUnit createAd(Context context, AdCallback callback)
    {
        return createVideoFolderAd(context, callback);
    }

    @Override
    public void onLoaded(AdUnit ad)
    {
        // Every ad this manager creates is a VideoFolderAd2, so the cast holds for ads it made.
        replaceAd((VideoFolderAd2)ad);
    }

    public static VideoFolderAdManager2 getInstance()
    {
        if (instance == null)
        {
            instance = new VideoFolderAdManager2();
        }
        return instance;
    }

    private VideoFolderAdManager2() { }

    protected VideoFolderAd2 createVideoFolderAd(Context context, AdCallback<VideoFolderAd2> callback)
    {
        VideoFolderAd2 ad = new VideoFolderAd2(context);
        ad.setListener(callback);
        return ad;
    }

    /**
     * The base onLoaded runs before the old ad is destroyed, and callbacks receive the new ad in
     * registration order.
     */
    public void replaceAd(VideoFolderAd2 newAd)
    {
        super.onLoaded(newAd);
        if (currentAd3 != null)
        {
            currentAd3.destroy();
        }
        currentAd3 = newAd;
        for (AdCallback<VideoFolderAd2> adCallback : listeners)
        {
            adCallback.onLoaded(newAd);
        }
    }

    public VideoFolderAd2 getAvailableAd()
    {
        // An expired ad is destroyed and cleared here, so callers get null until a new ad loads.
        if (currentAd3 != null && currentAd3.isExpired())
        {
            currentAd3.destroy();
            currentAd3 = null;
        }
        return currentAd3;
    }

    public void discardAd(VideoFolderAd2 ad)
    {
        onAdDismissed(ad);
    }

    public void addListener(AdCallback<VideoFolderAd2> listener)
    {
        listeners.add(listener);
    }

    public void removeListener(AdCallback<VideoFolderAd2> listener)
    {
        listeners.remove(listener);
    }

    @Override
    protected String getAdName()
    {
        return "VideoFolder";
    }

    /**
     * Has no effect for this manager.
     */
    @Override
    protected void onDummyChanged(boolean dummy)
    {

    }
}
