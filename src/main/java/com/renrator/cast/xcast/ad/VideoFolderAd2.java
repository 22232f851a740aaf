/*
 * Wraps a native ad loader for a video-folder list slot and tracks its state in loadedTime: 0
 * before loading, the load timestamp once loaded, and -1 after a failure, close or click. The
 * loader reports back through the NativeAdListener methods, and a successful load keeps the
 * returned view and tells the registered callback.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.Analytics;

public class VideoFolderAd2 implements AdUnit, PromoAdLoader.NativeAdListener
{
    private Context context;
    private NativeAdLoader loader;
    private AdCallback<VideoFolderAd2> listener;
    private long loadedTime = 0;
    private ViewGroup adView = null;

    public VideoFolderAd2(Context context)
    {
        this.context = context;
        this.loader = new NativeAdLoader("YOUR_MOPUB_AD_UNIT_ID", false, R.layout.video_folder_list_ad, R.layout.video_folder_list_ad_fan);
        this.loader.setListener(this);
    }

    /**
     * Marks the ad failed so isExpired becomes true, tells the manager it was released, and drops
     * the callback. It always returns false.
     */
    @Override
    public boolean close()
    {
        markFailed();
        VideoFolderAdManager2.getInstance().onAdReleased(this);
        listener = null;
        loadedTime = -1;
        return false;
    }

    /**
     * Also destroys and clears the loader, after which isLoaded returns false and load must not be
     * called.
     */
    public void destroy()
    {
        close();
        if (loader != null)
        {
            loader.destroy(false);
            loader = null;
        }
    }

    @Override
    public boolean isLoaded()
    {
        return loadedTime > 0 && loader != null;
    }

    // A loaded ad expires after 30 minutes
    @Override
    public boolean isExpired()
    {
        // 30 * 60 * 1000 is 1,800,000 ms. A failed ad counts as expired at once, and an ad still
        // at 0 never does.
        return isFailed() || loadedTime > 0 && (System.currentTimeMillis() - loadedTime) > 30 * 60 * 1000L;
    }

    private boolean isFailed()
    {
        return loadedTime == -1;
    }

    @Override
    public void load()
    {
        loader.load(context);
    }

    public View getAdView()
    {
        return adView;
    }

    void setListener(AdCallback<VideoFolderAd2> listener)
    {
        this.listener = listener;
    }

    private void markFailed()
    {
        loadedTime = -1;
    }

    @Override
    public void onLoaded(View view)
    {
        // A null view is treated as a failed load, and the callback is not told.
        if (view == null)
        {
            onFailed(null);
            return;
        }

        adView = (ViewGroup) view;

        loadedTime = System.currentTimeMillis();
        if (listener != null)
        {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onFailed(NativeErrorCode errorCode)
    {
        loadedTime = -1;
    }

    @Override
    public void onClicked()
    {
        Analytics.sendLabeledEvent("video_folder_ad", "Click", "Mopub");
        // After a click the ad is marked failed, so the manager treats it as expired, and a fresh
        // load is requested.
        markFailed();
        VideoFolderAdManager2.getInstance().loadAd();
    }
}
