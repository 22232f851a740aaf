/*
 * Shows a native ad inside particle effects, with an EffectManager doing the loading and drawing.
 * The effect manager is created lazily by load or show with this object as its listener. Its
 * onLoaded and onFailed callbacks therefore come back here, set loadTime and, on success, notify
 * the AdCallback. show attaches the effects to a container, sizes the ad view, and finishes the
 * hosting activity on skip or close. The effect shown rotates through a static index shared by
 * every instance.
 */
package com.renrator.cast.xcast.ad;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrator.cast.xcast.R;
import com.cc.promote.effects.BitmapProvider;
import com.cc.promote.effects.ParticleEffect;
import com.mopub.nativeads.NativeErrorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.DisplayUtils;
import unnamed.StarGenerator;
import unnamed.StarSparkGenerator;

/**
 * Native ad with particle effects. loadTime is 0 before the ad has loaded, -1 after failure or
 * close, and otherwise the load time.
 */
public class FunnyNativeAd implements AdUnit, PromoAdLoader.NativeAdListener {
    private Context context;
    /**
     * Held weakly so the skip and close handlers do not keep a finished activity alive. It stays
     * null until show runs.
     */
    private WeakReference<Activity> activityRef;
    private EffectManager effectManager;
    private EffectManager.EffectProvider effectProvider;
    private long loadTime;
    /**
     * 80% of the shorter real display side, e.g. 864 px on a 1080 x 1920 display.
     */
    private int adWidth = 0;
    /**
     * Set by show. When true, getEffects skips index 0.
     */
    private boolean fullScreen;
    private AdCallback<FunnyNativeAd> listener;
    /**
     * Only its length is read, so indices cycle 0, 1, 2.
     */
    private static final int[] effectCycle = {0, 1, 2};
    /**
     * Static, so the rotation continues across instances. Starting at 1, the first getEffects call
     * picks 2.
     */
    private static int effectIndex = 1;

    public FunnyNativeAd(Context context) {
        this.context = context;
        Point real = DisplayUtils.getRealSize(context);
        adWidth = (int) (Math.min(real.x, real.y) * 0.8f);
        // The width is also written to a static field, so the most recently constructed ad sets it
        // for all cover images.
        FunnyAdCoverImageView.maxWidth = adWidth;
    }

    @Override
    public boolean isLoaded() {
        // Both 0 (not yet loaded) and -1 (failed or closed) count as not loaded.
        return loadTime > 0;
    }

    @Override
    public boolean isExpired() {
        if (isFailed())
            return true;

        // A successful load expires after 1800000 ms, i.e. 30 minutes. An ad still at loadTime 0
        // never expires.
        return loadTime > 0 && System.currentTimeMillis() - loadTime > 1800000L;
    }

    private boolean isFailed() {
        return loadTime == -1;
    }

    @Override
    public void load() {
        // Created once, so repeated load calls reuse the same effect manager.
        if (effectManager == null) {
            effectManager = new EffectManager(context, getEffectProvider(), this);
        }
        effectManager.load(context);
    }

    public void show(final Activity activity, FrameLayout container, boolean fullScreen) {
        // The manager is told about the dismissal before anything is attached.
        FunnyAdManager.getInstance().onAdDismissed(this);
        this.fullScreen = fullScreen;
        activityRef = new WeakReference<>(activity);
        if (effectManager == null) {
            effectManager = new EffectManager(context, getEffectProvider(), this);
        }
        effectManager.setActionListener(new EffectManager.ActionListener() {
            @Override
            public void onSkip() {
                // Both handlers finish the hosting activity, but only while it is still alive and
                // not already finishing.
                if (activityRef != null) {
                    Activity curActivity = activityRef.get();
                    if (curActivity != null && !curActivity.isFinishing()) {
                        curActivity.finish();
                    }
                }
            }

            @Override
            public void onClose() {
                if (activityRef != null) {
                    Activity curActivity = activityRef.get();
                    if (curActivity != null && !curActivity.isFinishing()) {
                        curActivity.finish();
                    }
                }
            }
        });
        effectManager.attachTo(container);

        // Any orientation other than landscape counts as full screen here, independent of the
        // fullScreen argument.
        boolean isFullScreen = container.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        View adView = container.findViewById(R.id.funny_ad_layout);
        if (adView != null) {
            ViewGroup.LayoutParams lp = adView.getLayoutParams();
            if (lp != null) {
                lp.width = adWidth;
            }

            if (isFullScreen) {
                // The scale applies on top of the fixed width, so an 864 px view draws about 1037
                // px wide.
                adView.setScaleX(1.2f);
                adView.setScaleY(1.2f);
            }
        }

        if (isFullScreen) {
            View btnReload = container.findViewById(R.id.refresh_btn);
            if (btnReload != null) {
                // The cast requires the refresh button to sit directly in a FrameLayout. The
                // button is moved to bottom centre, 56 dp above the edge.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnReload.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.bottomMargin = DisplayUtils.dpToPx(btnReload.getContext(), 56.0f);
                lp.rightMargin = 0;
            }
        }
    }

    @Override
    public boolean close() {
        // The release is reported to the manager on both paths.
        FunnyAdManager.getInstance().onAdReleased(this);
        // When an effect manager exists, it is destroyed and true is returned, leaving loadTime
        // and listener as they were. Only the other path clears them and marks the ad with -1.
        if (effectManager != null) {
            effectManager.destroy();
            effectManager = null;
            return true;
        }

        listener = null;
        loadTime = -1;
        return false;
    }

    private EffectManager.EffectProvider getEffectProvider() {
        if (effectProvider == null) {
            effectProvider = new EffectManager.EffectProvider() {

                @Override
                public List<ParticleEffect> getEffects() {
                    // Index 0 shows no effect and is skipped in full screen mode
                    effectIndex = (effectIndex + 1) % effectCycle.length;
                    if (fullScreen && effectIndex == 0)
                        effectIndex = (effectIndex + 1) % effectCycle.length;

                    // Trace: from 1 the index becomes 2 (bubbles). The next call makes it 0, which
                    // returns null in normal mode or moves on to 1 (stars) when fullScreen is set.
                    switch (effectIndex) {
                        case 1: {
                            List<ParticleEffect> effects = new ArrayList<>();
                            if (effects.isEmpty()) {
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                // Both effects share one screen-sized rect, one paint and one
                                // bitmap provider built from the twelve drawables below.
                                Rect rect = new Rect(0, 0, DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
                                BitmapProvider provider = new BitmapProvider(context,
                                        new int[]{R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
                                                R.drawable.a8, R.drawable.a9, R.drawable.aa,
                                                R.drawable.ab, R.drawable.ac, R.drawable.ah,
                                                R.drawable.ai, R.drawable.am});

                                StarGenerator starGenerator = new StarGenerator(context, provider);
                                ParticleEffect p1 = new ParticleEffect(starGenerator, rect, paint);
                                // Repeats indefinitely, restarting each cycle.
                                p1.setRepeatCount(ValueAnimator.INFINITE);
                                p1.setRepeatMode(ValueAnimator.RESTART);
                                effects.add(p1);

                                StarSparkGenerator sparkGenerator = new StarSparkGenerator(context, provider);
                                ParticleEffect p2 = new ParticleEffect(sparkGenerator, rect, paint);
                                p2.setRepeatCount(ValueAnimator.INFINITE);
                                p2.setRepeatMode(ValueAnimator.RESTART);
                                effects.add(p2);
                            }
                            return effects;
                        }

                        case 2: {
                            List<ParticleEffect> effects = new ArrayList<>();
                            if (effects.isEmpty()) {
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                Rect rect = new Rect(0, 0, DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
                                BitmapProvider provider = new BitmapProvider(context,
                                        new int[]{R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3});

                                // One generator draws all three bubble bitmaps, giving a single
                                // effect.
                                ParticleGenerator bubbleGen = new ParticleGenerator(context, provider);
                                ParticleEffect p1 = new ParticleEffect(bubbleGen, rect, paint);
                                p1.setRepeatCount(ValueAnimator.INFINITE);
                                p1.setRepeatMode(ValueAnimator.RESTART);
                                effects.add(p1);
                            }
                            return effects;
                        }

                        default:
                            // Reached only for index 0, which the rotation hits outside
                            // full-screen mode.
                            return null;
                    }
                }

                @Override
                public int getDuration() {
                    return 60000;
                }
            };
        }
        return effectProvider;
    }

    Bitmap getBitmap() {
        // Null before load or show has created the effect manager, and after a close that
        // destroyed it.
        return effectManager != null ? effectManager.getBitmap() : null;
    }

    public void setListener(AdCallback<FunnyNativeAd> listener) {
        this.listener = listener;
    }


    @Override
    public void onLoaded(View view) {
        // The load is what marks the ad as loaded and notifies the manager.
        loadTime = System.currentTimeMillis();
        // The listener is null for ads built without setListener, such as the fallback in
        // FunnyAdManager.getOrCreateAd, so their load notifies nobody.
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onFailed(NativeErrorCode errorCode) {
        // Marks the ad failed, which makes isExpired true.
        loadTime = -1L;
        // The fallback is loaded only after show has run, while the activity is still referenced
        // and the effect manager exists. A failure before showing only marks the ad failed.
        if (activityRef != null && activityRef.get() != null && effectManager != null) {
            effectManager.loadFallback(context);
        }
    }

    @Override
    public void onClicked() {
        // Each click is logged as an analytics event.
        Analytics.event("Ad", "Click", "Mopub");
    }
}
