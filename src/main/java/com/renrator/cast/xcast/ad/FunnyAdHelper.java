/*
 * Drives the ad entry icon: bindEntry shows FunnyAdManager's bitmap made round, or else one of the
 * default entries, and registers a listener that swaps in each new bitmap until unbindEntry. The
 * chosen default entry is kept in default shared preferences for the day and changes to a
 * different one on a later day. startAnimation and stopAnimation record their state in a view tag,
 * so a bitmap that arrives later restarts the animation. launchFunnyAd opens FunnyAdActivity.
 */
package com.renrator.cast.xcast.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.renrator.cast.xcast.R;

import unnamed.Analytics;
import unnamed.AppUtils;

public class FunnyAdHelper {

    /**
     * None of these is animated, so startAnimation flips them with a ScaleAnimation.
     */
    private static final EntryBean defaultEntries[] = {
            new EntryBean(R.drawable.ad_entry1, false),
            new EntryBean(R.drawable.ad_entry2, false),
    };

    /**
     * Holds either a resource icon or an ad bitmap that clearBitmap recycles.
     */
    static class EntryBean {
        private boolean animated;
        private int iconResId;
        private Bitmap bitmap;

        private EntryBean(int iconResId, boolean animated) {
            this.iconResId = iconResId;
            this.animated = animated;
        }

        private EntryBean(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.animated = false;
        }
    }

    public static void launchFunnyAd(Activity act, boolean blackStyle, String source) {
        final Intent adIntent = new Intent(act, FunnyAdActivity.class);
        // The extra is only added for the dark style; FunnyAdActivity reads a missing one as
        // false.
        if (blackStyle) {
            adIntent.putExtra("blackStyle", true);
        }
        act.startActivity(adIntent);
        Analytics.logAction(source, "FunnyAd/Funny");
    }

    public static void bindEntry(FunnyAdEntryImageView v) {
        if (v == null) {
            return;
        }
        if (AdSwitch.getInstance().isEnabled() && !v.isForbiddenOutShowIcon()) {
            // bind custom image if existing
            applyBitmap(v, FunnyAdManager.getInstance().getBitmap());

            // monitor bitmap
            IconListener listener = new IconListener(v);
            // Kept on the view so unbindEntry can find and remove this exact listener.
            v.setTag(R.id.tagID_ad_icon_listener, listener);
            FunnyAdManager.getInstance().addListener(listener);
        } else {
            applyBitmap(v, null);
        }
    }

    public static void unbindEntry(FunnyAdEntryImageView v) {
        if (v == null) {
            return;
        }
        clearBitmap(v);
        // The listener bindEntry added is removed even when the switch has been turned off since.
        final IconListener listener = (IconListener) v.getTag(R.id.tagID_ad_icon_listener);
        if (listener != null) {
            FunnyAdManager.getInstance().removeListener(listener);
        }
    }

    private static void applyBitmap(FunnyAdEntryImageView v, Bitmap bitmap) {
        // Swaps the argument for a round copy; a null or recycled input, or an out-of-memory
        // failure, leads to a default entry instead.
        bitmap = FunnyAdEntryImageView.makeRoundIcon(bitmap);
        if (bitmap == null || bitmap.isRecycled()) {
            EntryBean bean = pickEntry(v.getContext());
            v.setEntryBean(bean, false);
            v.setImageResource(bean.iconResId);
            return;
        }
        v.setEntryBean(new EntryBean(bitmap), true);
        v.setImageBitmap(bitmap);
    }

    private static void clearBitmap(FunnyAdEntryImageView v) {
        // release previous ad icon
        v.setImageBitmap(null);
        // Recycling comes after the view has let go of the image, and only applies to ad bitmaps,
        // since resource entries carry none.
        EntryBean bean = v.getEntryBean();
        if (bean != null && bean.bitmap != null && !bean.bitmap.isRecycled()) {
            bean.bitmap.recycle();
        }
    }

    private static final class IconListener implements FunnyAdManager.BitmapListener {

        private FunnyAdEntryImageView v;

        private IconListener(FunnyAdEntryImageView v) {
            this.v = v;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            if (v != null) {
                // The old round icon is recycled before the new one is built, so a view holds at
                // most one.
                clearBitmap(v);
                applyBitmap(v, bitmap);

                // The tag is true after startAnimation without a later stopAnimation; the restart
                // carries the animation over to the new image.
                if (Boolean.TRUE.equals(v.getTag(R.id.tagID_ad_anim_on))) {
                    startAnimation(v);
                }
            }
        }
    }

    public static void resetShownState(Context context) {
        // Forgets the last entry index, so the next pickEntry chooses at random among all entries;
        // the stored time is left as it was.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("lksJlfjlJddj", -1).apply();
    }

    private static EntryBean pickEntry(Context c) {
        // Index of the entry last picked, and the time it was picked.
        int lastIndex = PreferenceManager.getDefaultSharedPreferences(c).getInt("lksJlfjlJddj", -1);
        long lastTime = PreferenceManager.getDefaultSharedPreferences(c).getLong("otwiefnmadvj", 0l);
        final long now = System.currentTimeMillis();
        // The stored entry is reused when its index is valid and it was picked today, or when no
        // time has been stored yet.
        if (lastIndex < 0 || lastIndex >= defaultEntries.length) {
            // do-nothing
        } else if (lastTime != 0 && !AppUtils.isSameDay(lastTime, now)) {
            // do-nothing
        } else {
            return defaultEntries[lastIndex];
        }
        int nextIndex = 0;
        if (lastIndex >= 0) {
            // Picks among the other entries: a random value below length-1, shifted past
            // lastIndex. With two entries, lastIndex 0 gives 1 and lastIndex 1 gives 0; an
            // out-of-range lastIndex is never reached, so the result stays in range.
            nextIndex = (int) (Math.random() * (defaultEntries.length - 1));
            if (nextIndex >= lastIndex) {
                ++nextIndex;
            }
        } else {
            nextIndex = (int) (Math.random() * (defaultEntries.length));
        }
        final EntryBean result = defaultEntries[nextIndex];
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt("lksJlfjlJddj", nextIndex).apply();
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putLong("otwiefnmadvj", now).apply();
        return result;
    }

    public static void startAnimation(final FunnyAdEntryImageView view) {
        if (view == null) {
            return;
        }
        // Recorded even for a hidden view, so IconListener can restart the animation on the next
        // bitmap.
        view.setTag(R.id.tagID_ad_anim_on, true);

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        final EntryBean bean = view.getEntryBean();
        if (bean != null && bean.animated) {
            // An animated bean's drawable must be an AnimationDrawable; a null drawable falls
            // through to the flip.
            final AnimationDrawable drawable = (AnimationDrawable) view.getDrawable();
            if (drawable != null) {
                drawable.start();
                return;
            }
        }

        // Horizontal flip about the center: the x scale goes from 1 to -1 over 1 s, and fillAfter
        // holds the mirrored state until the reverse runs.
        final Animation animation = new ScaleAnimation(1, -1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);

        final Animation reverseAnimation = new ScaleAnimation(-1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(1000);
        reverseAnimation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop goes on only while the view is visible and this animation is still its
                // current one, so clearAnimation or another startAnimation ends it.
                if (view.getVisibility() == View.VISIBLE && view.getAnimation() == animation) {
                    reverseAnimation.reset();
                    view.startAnimation(reverseAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        reverseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation ended) {
            }

            @Override
            public void onAnimationEnd(Animation ended) {
                if (view.getVisibility() == View.VISIBLE && view.getAnimation() == ended) {
                    animation.reset();
                    // Each forward flip after the first waits 1 s, so a full cycle is 1 s flip, 1
                    // s unflip, 1 s pause.
                    animation.setStartOffset(1000);
                    view.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation ended) {
            }
        });

        view.startAnimation(animation);
    }

    public static void stopAnimation(FunnyAdEntryImageView view) {
        if (view == null) {
            return;
        }
        // Clearing the tag stops IconListener from restarting the animation when later bitmaps
        // arrive.
        view.setTag(R.id.tagID_ad_anim_on, false);

        final EntryBean bean = view.getEntryBean();
        if (bean != null && bean.animated) {
            final AnimationDrawable drawable = (AnimationDrawable) view.getDrawable();
            if (drawable != null) {
                drawable.stop();
                return;
            }
        }
        // clearAnimation also changes getAnimation(), so the end listeners stop chaining.
        view.clearAnimation();
    }
}
