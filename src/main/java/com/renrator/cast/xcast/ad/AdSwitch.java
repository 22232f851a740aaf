package com.renrator.cast.xcast.ad;

import unnamed.PurchaseChecker;

/**
 * Whether ads are on, and how far apart full-screen ads are shown.
 */
public class AdSwitch {
    private static AdSwitch instance;

    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static AdSwitch getInstance() {
        if (instance == null) {
            instance = new AdSwitch();
        }
        return instance;
    }

    /**
     * Ads are on exactly for users who have not paid to remove them.
     */
    public boolean isEnabled() {
        return PurchaseChecker.shouldShowAds();
    }

    /**
     * Minimum time between two full-screen ads: 30 minutes (1,800,000 ms).
     */
    public long getInterval() {
        return 30 * 60 * 1000L;
    }
}
