package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.util.Views;
import com.renrator.cast.xcast.R;

/**
 * Loads one native ad of an ad unit into the given ad layout and reports it to its listener. No
 * ad network is part of this project, so the ad is a plain placeholder: the layout with the title
 * "Ad", reported loaded at once on the main thread; a tap on it is reported as a click. Nothing is
 * fetched, so the ad unit id and the layout for the second network are not used.
 */
public class NativeAdLoader {
    /**
     * Bound to the main looper, so reports reach the listener on the UI thread whatever thread
     * calls load, and destroy can drop a pending post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean loadCover;
    private final int layoutId;
    private PromoAdLoader.NativeAdListener listener;
    private View adView;

    /**
     * loadCover: whether the layout's cover image is shown.
     */
    public NativeAdLoader(String adUnitId, boolean loadCover, int layoutId, int fanLayoutId) {
        this.loadCover = loadCover;
        this.layoutId = layoutId;
    }

    public void setListener(PromoAdLoader.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load(final Context context) {
        // Posted rather than run inline, so onLoaded always comes after load returns, and a
        // destroy in between cancels it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adView = LayoutInflater.from(context).inflate(layoutId, null, false);
                ((TextView) adView.findViewById(R.id.admob_native_title)).setText(R.string.ad_placeholder);
                View cover = adView.findViewById(R.id.admob_native_cover);
                // The cover is hidden only when the layout has one and loadCover is false.
                if (cover != null && !loadCover) {
                    cover.setVisibility(View.GONE);
                }
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }
                });
                if (listener != null) {
                    listener.onLoaded(adView);
                }
            }
        });
    }

    /**
     * Stops a pending load from reporting; removeView also takes the ad's view out of its parent.
     */
    public void destroy(boolean removeView) {
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (removeView) {
            Views.removeFromParent(adView);
        }
        adView = null;
    }
}
