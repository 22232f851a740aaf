/*
 * Wraps a NativeAdLoader as an AdUnit for the video folder list and reports its loaded view to the
 * listener set by VideoFolderAdManager. loadedTime encodes the state: 0 before any result, the
 * load time once loaded, and -1 after a failure, close or click.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.Analytics;

public class VideoFolderAd implements AdUnit, PromoAdLoader.NativeAdListener {

    private NativeAdLoader folderAd;
    private Context context;
    private long loadedTime = 0;
    private ViewGroup adView = null;
    private AdCallback<VideoFolderAd> listener;

    public VideoFolderAd(Context context) {
        this.context = context;
        folderAd = new NativeAdLoader("YOUR_MOPUB_VIDEO_FOLDER_AD_UNIT_ID", false,
                R.layout.video_folder_list_ad, R.layout.video_folder_list_ad_fan);
        folderAd.setListener(this);
    }

    @Override
    public boolean close() {
        resetLoadTime();
        VideoFolderAdManager.getInstance().onAdReleased(this);
        // Dropping the listener keeps a late load result from reaching the manager.
        listener = null;
        loadedTime = -1;
        return false;
    }

    public void destroy() {
        close();
        if (folderAd != null) {
            folderAd.destroy(false);
            // load() must not be called after destroy, since the loader is gone.
            folderAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // A failed or closed ad (-1) and one never loaded (0) both count as not loaded.
        return loadedTime > 0 && folderAd != null;
    }

    @Override
    public boolean isExpired() {
        // A loaded ad expires after 30 minutes, or 1,800,000 ms; -1 counts as expired at once,
        // while 0 is neither loaded nor expired.
        return isFailed() || loadedTime > 0 && System.currentTimeMillis() - loadedTime > 30 * 60 * 1000;
    }

    private boolean isFailed() {
        return loadedTime == -1;
    }

    @Override
    public void load() {
        folderAd.load(context);
    }

    public View getView() {
        return adView;
    }

    void setListener(AdCallback<VideoFolderAd> listener) {
        this.listener = listener;
    }

    private void resetLoadTime() {
        loadedTime = -1;
    }

    @Override
    public void onLoaded(View adView) {
        // A null view is handled as a failure, which leaves the ad expired.
        if (adView == null) {
            onFailed(null);
            return;
        }
        this.adView = (ViewGroup) adView;
        loadedTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onFailed(NativeErrorCode errorCode) {
        loadedTime = -1;
    }

    @Override
    public void onClicked() {
        Analytics.logEvent("video_folder_ad", "Click", "Mopub");
        // A clicked ad counts as expired, and the manager is asked to load its replacement.
        resetLoadTime();
        VideoFolderAdManager.getInstance().loadAd();
    }
}
