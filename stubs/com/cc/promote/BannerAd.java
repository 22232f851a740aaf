// Stand-in for the cross-promotion ad SDK: the base of its banners, which removes the banner's
// view again when destroyed.
package com.cc.promote;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A banner ad placed in a container view.
 */
public class BannerAd {
    /** The view this banner put into its container, or null before a load. */
    protected View adView;

    /**
     * Takes the banner's view out of its container.
     */
    public void destroy() {
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView = null;
        }
    }
}
