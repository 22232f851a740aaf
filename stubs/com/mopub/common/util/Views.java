// Stand-in for the MoPub SDK's view helper: detaches a view from its parent.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View helpers of the ad SDK.
 */
public class Views {

    /**
     * Removes the view from the ViewGroup that holds it; does nothing for a null or detached view.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
