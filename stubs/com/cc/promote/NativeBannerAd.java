// Stand-in for the cross-promotion ad SDK: its native banner, which loads at once a plain "Ad"
// placeholder into the container and fetches nothing.
package com.cc.promote;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * Native banner ad. The "adHeight" parameter (pixels) sets the placeholder's height.
 */
public class NativeBannerAd extends BannerAd {

    /**
     * Loads the banner for the ad unit into the container. The listener is taken as given; the
     * app passes none.
     */
    public void load(Activity activity, String adUnitId, Map<String, Object> parameters, ViewGroup container,
            Object listener) {
        if (container == null) {
            return;
        }
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Object adHeight = parameters != null ? parameters.get("adHeight") : null;
        if (adHeight instanceof Number) {
            height = ((Number) adHeight).intValue();
        }
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        adView = view;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
