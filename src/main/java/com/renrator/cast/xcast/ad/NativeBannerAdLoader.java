/*
 * Starts loading a 50dp native banner into the given container, with DummyActivity as the ad
 * context, and returns the ad at once; when no DummyActivity exists nothing loads and null is
 * returned.
 */
package com.renrator.cast.xcast.ad;

import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.DisplayUtils;

public class NativeBannerAdLoader {
    public static com.cc.promote.NativeBannerAd createBanner(ViewGroup container) {
        final DummyActivity current = DummyActivity.current;
        if (current == null) {
            return null;
        }

        com.cc.promote.NativeBannerAd ad;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("adHeight", DisplayUtils.dpToPx(current, 50f));
        parameters.put("LayoutId", R.layout.native_banner_with_cta);
        parameters.put("facebookLayoutId", R.layout.native_banner_fan);
        parameters.put("adLoadCover", false);
        final String adMopubId = "YOUR_MOPUB_NATIVE_BANNER_AD_UNIT_ID";
        parameters.put("adMopubId", adMopubId);

        ad = new com.cc.promote.NativeBannerAd();
        // The ad unit id is passed both as a map entry and as the load argument.
        ad.load(current, adMopubId, parameters, container, null);
        return ad;
    }
}
