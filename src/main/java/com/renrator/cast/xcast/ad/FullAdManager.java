/*
 * Schedules one full-screen promotional ad per interval. It keeps the start of the current
 * interval in default shared preferences under the key "aaaaa", so the schedule survives restarts.
 * The manager is a lazily created singleton. Its constructor seeds the first due time, loadAd
 * postpones loading until shortly before that time, and tryShow checks the due time and ad
 * readiness before recording the new show time. AdSwitch supplies the interval that spaces shows.
 */
package com.renrator.cast.xcast.ad;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrator.cast.xcast.MyApplication;

public class FullAdManager extends AdManager {
    private static FullAdManager instance;

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };
    /**
     * Start of the current interval: an ad is due once now reaches nextShowTime plus the AdSwitch
     * interval. It is kept in step with the "aaaaa" preference.
     */
    private long nextShowTime = -1L;

    @Override
    protected AdUnit createAd(Context context, AdCallback listener) {
        return createFullAd(context, listener);
    }

    public static FullAdManager getInstance() {
        if (instance == null)
            instance = new FullAdManager();

        return instance;
    }

    private FullAdManager() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        nextShowTime = spf.getLong("aaaaa", 0);
        // A stored 0 means no value has been saved yet. Subtracting the interval offsets the check
        // in tryShow, which adds it back.
        if (nextShowTime == 0) {
            // On first start the first full ad becomes due one day from now
            nextShowTime = System.currentTimeMillis() + 1 * AlarmManager.INTERVAL_DAY - AdSwitch.getInstance().getInterval();
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                    .putLong("aaaaa", nextShowTime).apply();
        }
    }

    @Override
    public void loadAd() {
        long now = System.currentTimeMillis();
        // Loading starts one minute before the due time. Example: with a 600000 ms interval and
        // nextShowTime T, loading may begin at T + 540000. At now = T the retry is posted 541000
        // ms later, and the extra second lands it just past the threshold.
        long nextLoadTime = nextShowTime + AdSwitch.getInstance().getInterval() - 60000L;
        if (now < nextLoadTime) {
            // Any earlier posting of reloadTask is cancelled before reposting, so repeated calls
            // do not stack retries.
            MyApplication.getInstance().cancelRunnable(reloadTask);
            MyApplication.getInstance().runDelayed(reloadTask, nextLoadTime - now + 1000L);
            return;
        }

        super.loadAd();
    }

    @Override
    protected void onDummyChanged(boolean isHide) {
        DummyActivity.showBannerOnCreate = isHide;
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity.
     */
    protected PromoteFullAd createFullAd(Context context, AdCallback<PromoteFullAd> listener) {
        return new PromoteFullAd((Activity) context);
    }

    public void tryShow() {
        long now = System.currentTimeMillis();
        if (now < nextShowTime + AdSwitch.getInstance().getInterval()) {
            return;
        }

        PromoteFullAd ad = (PromoteFullAd) this.getAdIfReady();
        // isReady calls show on the wrapped interstitial, so this check is also the attempt to
        // display it.
        if (ad == null || !ad.isLoaded() || !ad.isReady()) {
            return;
        }

        // The assignment inside putLong moves nextShowTime to now, which restarts the interval,
        // and persists it. The same time is also stored under a second key.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                .putLong("aaaaa", nextShowTime = now).apply();
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                .putLong("kZYyeQdS", now).apply();
        onAdDismissed(ad);
    }

    @Override
    protected String getAdName() {
        return "Full";
    }
}
