/*
 * Runs one native ad load at a time and places its views in a host FrameLayout. A full-size
 * EffectsView draws the particle effects, the ad view sits centered just above it, and a skip
 * button sits at the bottom end on top. The ad may arrive before or after attachTo: onLoaded
 * stores it and shows it only if a container is set, and attachTo shows a stored one, so either
 * order ends with the ad on screen. Load results, from the native loader or the fallback, are also
 * passed to the FunnyNativeAd given at construction. destroy stops the effects, removes the views
 * and drops both loaders and the container.
 */
package com.renrator.cast.xcast.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.effects.ParticleEffect;
import com.mopub.common.util.Views;
import com.mopub.nativeads.NativeErrorCode;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigStore;
import unnamed.DisplayUtils;

/**
 * Loads the funny ad's native ad and shows it with particle effects: a native ad first, and on
 * failure a self-promotion ad of the remote config. It hands the load results on to the funny
 * ad, and the skip button and the screen's close button to its action listener.
 */
public class EffectManager implements PromoAdLoader.NativeAdListener {
    private final Context context;
    private final EffectProvider provider;
    private final FunnyNativeAd funnyAd;
    /**
     * The current native load; each load call destroys it before replacing it.
     */
    private NativeAdLoader loader;
    private PromoAdLoader fallback;
    private ActionListener actionListener;
    /**
     * The loaded ad's view from either loader; it is kept even while no container is attached.
     */
    private View adView;
    /**
     * Set by attachTo and cleared by destroy; onLoaded checks it to decide whether to show the ad
     * at once.
     */
    private FrameLayout container;
    private EffectsView effectsView;
    private Button skipButton;

    public interface ActionListener {
        void onSkip();

        void onClose();
    }

    public interface EffectProvider {
        /**
         * The effects to play over the ad; null for none.
         */
        List<ParticleEffect> getEffects();

        /**
         * Length of one run of an effect in milliseconds.
         */
        int getDuration();
    }

    public EffectManager(Context context, EffectProvider provider, FunnyNativeAd funnyAd) {
        this.context = context;
        this.provider = provider;
        this.funnyAd = funnyAd;
    }

    public void load(Context context) {
        if (loader != null) {
            // The old loader is destroyed before being replaced, so the field never drops one that
            // is still live.
            loader.destroy(true);
        }
        loader = new NativeAdLoader("YOUR_MOPUB_FUNNY_AD_UNIT_ID", true, R.layout.funny_native_ad, R.layout.funny_native_ad);
        // Results come back to onLoaded, onFailed and onClicked below.
        loader.setListener(this);
        loader.load(context);
    }

    public void loadFallback(Context context) {
        // One try: the fallback's own failure comes back here through the funny ad's onFailed.
        if (fallback != null) {
            return;
        }
        fallback = new PromoAdLoader();
        // The self-ads from ConfigStore are bound into the same funny_native_ad layout and report
        // to this object, just as the native loader does.
        fallback.bindView(context, ConfigStore.getSelfAds(context), R.layout.funny_native_ad, this);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Shows the effects, the ad (loading one first if none is loaded) and the skip button in the
     * container.
     */
    public void attachTo(FrameLayout container) {
        this.container = container;
        effectsView = new EffectsView(container.getContext());
        // Added first, so it lies lowest; showAd puts the ad just above it, and the skip button
        // added later lies on top.
        container.addView(effectsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<ParticleEffect> effects = provider.getEffects();
        if (effects != null) {
            for (ParticleEffect effect : effects) {
                effectsView.effects.add(effect);
                // The duration is set before start, so every effect runs with the provider's
                // length.
                effect.setDuration(provider.getDuration());
                // Every frame of any effect invalidates the single EffectsView, which redraws all
                // effects.
                effect.addUpdateListener(effectsView);
                effect.start();
            }
        }
        // If an ad is already loaded, it is shown now. If there is no loader, a load starts and
        // its onLoaded shows the ad. A load still running needs nothing here.
        if (adView != null) {
            showAd();
        } else if (loader == null) {
            load(context);
        }

        skipButton = new Button(container.getContext());
        skipButton.setId(R.id.refresh_btn);
        skipButton.setText(R.string.skip);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // 16 dp becomes pixels for the screen density, e.g. 32 px at density 2.0.
        lp.rightMargin = DisplayUtils.dpToPx(container.getContext(), 16);
        lp.bottomMargin = DisplayUtils.dpToPx(container.getContext(), 16);
        container.addView(skipButton, lp);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after attachTo is used, and after
                // destroy clears it the click does nothing.
                if (actionListener != null) {
                    actionListener.onSkip();
                }
            }
        });
        // The close button sits elsewhere in the window, so it is looked up from the root view; if
        // the layout has none, no close handler is set.
        View close = container.getRootView().findViewById(R.id.close_button);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClose();
                    }
                }
            });
        }
    }

    private void showAd() {
        // Detaching first lets the same view be added again after a new attachTo; addView throws
        // if the view still has a parent.
        Views.removeFromParent(adView);
        // The index just after EffectsView keeps the ad above the effects but below a skip button
        // that is already there.
        container.addView(adView, container.indexOfChild(effectsView) + 1,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The ad's image (its icon), or null when it has none.
     */
    public Bitmap getBitmap() {
        // No ad, no icon view or a drawable that is not a BitmapDrawable each give null.
        ImageView icon = adView == null ? null : (ImageView) adView.findViewById(R.id.admob_native_icon);
        Drawable drawable = icon == null ? null : icon.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void destroy() {
        // The listener is cleared first, so a click during teardown reaches nobody.
        actionListener = null;
        if (effectsView != null) {
            for (ParticleEffect effect : effectsView.effects) {
                // Cancelled animators stop calling into the EffectsView that is about to be
                // removed.
                effect.cancel();
            }
            Views.removeFromParent(effectsView);
            effectsView = null;
        }
        Views.removeFromParent(skipButton);
        if (loader != null) {
            loader.destroy(true);
            loader = null;
        }
        if (fallback != null) {
            fallback.recycle();
            fallback = null;
        }
        Views.removeFromParent(adView);
        adView = null;
        container = null;
    }

    @Override
    public void onLoaded(View rootView) {
        // Stored so that a later attachTo can show it.
        adView = rootView;
        if (container != null) {
            showAd();
        }
        // The funny ad is told only after the view is stored and, if possible, placed.
        funnyAd.onLoaded(rootView);
    }

    @Override
    public void onFailed(NativeErrorCode errorCode) {
        // Nothing here starts the fallback; the funny ad gets the error and can call loadFallback.
        funnyAd.onFailed(errorCode);
    }

    @Override
    public void onClicked() {
        funnyAd.onClicked();
    }

    /**
     * Draws the running effects, again on each frame of any of them.
     */
    private static class EffectsView extends View implements ValueAnimator.AnimatorUpdateListener {
        private final ArrayList<ParticleEffect> effects = new ArrayList<>();

        EffectsView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // All effects draw onto the same canvas, in the order attachTo added them.
            for (ParticleEffect effect : effects) {
                effect.draw(canvas);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // invalidate only schedules a redraw, so several effects updating in the same frame
            // lead to one onDraw.
            invalidate();
        }
    }
}
