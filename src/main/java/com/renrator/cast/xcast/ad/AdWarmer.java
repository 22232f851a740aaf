/*
 * Static hook that AdManager calls with DummyActivity before loading or returning an ad.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

public class AdWarmer {
    private static boolean initialized;
    private static boolean enabled = true;

    public static void warmUp(Context context) {
    }
}
