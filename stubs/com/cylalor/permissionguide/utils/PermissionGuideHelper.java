// Stand-in for the permission guide library: the loader of the downloadable vendor guides. No
// guide service is rebuilt: nothing is fetched, so no guide is loaded and no callback is made.
package com.cylalor.permissionguide.utils;

import android.content.Context;

/**
 * Loads the step-by-step guide of a device vendor from {@link #resourceUrl}.
 */
public class PermissionGuideHelper {
    /** Where guides are downloaded from. */
    public static String resourceUrl;

    private static PermissionGuideHelper instance;

    public static PermissionGuideHelper getInstance() {
        if (instance == null) {
            instance = new PermissionGuideHelper();
        }
        return instance;
    }

    /** The kind of guide this library shows; the stand-in has only the default, 0. */
    public int getGuideType() {
        return 0;
    }

    /**
     * Would fetch the guide of the vendor into the cache directory and report to the callback;
     * the stand-in fetches nothing, so it does nothing.
     */
    public void loadGuide(Context context, String cacheDirectory, int guideType, String vendorName,
            Callback callback) {
    }

    /**
     * Receives the result of {@link #loadGuide}. The app implements no method of it.
     */
    public interface Callback {
    }
}
