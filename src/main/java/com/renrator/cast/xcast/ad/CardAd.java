/*
 * Wraps a native ad loader as a card-style ad unit. The constructor creates the loader and
 * registers this object as its listener, and load() starts a fetch. The loader's onLoaded callback
 * puts the returned view inside an inflated container with margins and records the load time.
 * loadTime holds the state that isLoaded and isExpired read. close() tears down the views, tells
 * ResultCardAdManager the unit is released and destroys the loader. getAdView and getLayoutParams
 * stay null until a load succeeds.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrator.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.DisplayUtils;
import unnamed.Analytics;

public class CardAd implements AdUnit, PromoAdLoader.NativeAdListener {
    private NativeAdLoader ad;
    private Context context;
    private AdCallback<CardAd> listener;
    private long loadTime = 0;  // -1表示失败, 0表示尚未开始
    private ViewGroup adContainer = null;
    private ImageView coverView = null;
    private FrameLayout.LayoutParams layoutParams;
    private boolean clicked;

    public CardAd(Context context) {
        this.context = context;
        ad = new NativeAdLoader("YOUR_MOPUB_AD_UNIT_ID", true, R.layout.card_ad, R.layout.card_ad_fan);
        ad.setListener(this);
    }

    @Override
    public boolean close() {
        // reset sets loadTime to -1, so a closed card reports expired and never reports loaded
        // again.
        reset();
        ResultCardAdManager.getInstance().onAdReleased(this);
        // Only the first close finds the loader and returns true; a repeated close takes the else
        // branch and returns false.
        if (ad != null) {
            ad.destroy(true);
            ad = null;
            return true;
        } else {
            listener = null;
            loadTime = -1;
            return false;
        }
    }

    @Override
    public boolean isLoaded() {
        // Needs a positive timestamp, so both -1 (failed or closed) and 0 (never loaded) give
        // false.
        return loadTime > 0 && ad != null;
    }

    @Override
    public boolean isExpired() {
        // Thirty minutes is 30 * 60 * 1000 = 1,800,000 ms, so a card loaded at time t first
        // expires at t + 1,800,001 ms; a failed or closed card counts as expired at once.
        return isFailed() || (loadTime > 0 && System.currentTimeMillis() - loadTime > 30 * 60 * 1000);
    }

    private boolean isFailed() {
        return loadTime == -1;
    }

    @Override
    public void load() {
        // Must not be called after close(), because close sets ad to null.
        ad.load(context);
    }

    public View getAdView() {
        return adContainer;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    void setListener(AdCallback<CardAd> listener) {
        this.listener = listener;
    }

    private void reset() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        loadTime = -1;
    }

    @Override
    public void onLoaded(View view) {
        // A null view is handled like a load failure, which marks the card as failed.
        if (view == null) {
            this.onFailed(null);
            return;
        }

        adContainer = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.card_ad_layout, null, false);

        // Side margins are 24 dp and the bottom margin is 8 dp, both converted to pixels for this
        // view's display.
        int margin = DisplayUtils.dpToPx(view.getContext(), 24.0F);
        int bottomMargin = DisplayUtils.dpToPx(view.getContext(), 8.0F);
        View cover = view.findViewById(R.id.admob_native_cover);

        if (cover != null) {
            // The cover is narrowed to fit between the two side margins; for example, if 24 dp
            // converts to 72 px on a 1080 px screen, the cover gets 1080 - 144 = 936 px.
            cover.getLayoutParams().width = DisplayUtils.getScreenWidth(view.getContext()) - margin * 2;
        }

        // These params are meant for placing adContainer in its host and are handed out through
        // getLayoutParams; the ad view inside the container gets its own match-parent params
        // below.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = bottomMargin;

        adContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The timestamp is set only after the container is built, so isLoaded turns true only once
        // getAdView returns a populated view.
        loadTime = System.currentTimeMillis();

        // The listener is told last, when the view, params and load time are all ready.
        if (listener != null)
            listener.onLoaded(this);
    }

    @Override
    public void onFailed(NativeErrorCode nativeErrorCode) {
        loadTime = -1;
    }

    @Override
    public void onClicked() {
        Analytics.logEvent("CardAd", "Click", "Mopub");
        clicked = true;
    }
}
