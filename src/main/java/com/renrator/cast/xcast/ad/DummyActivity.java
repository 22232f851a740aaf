package com.renrator.cast.xcast.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DummyActivity extends Activity {
    public static DummyActivity current;
    public static boolean showFunnyOnCreate;
    public static boolean showExitOnCreate;
    public static boolean showBannerOnCreate;
    private static long lastLaunchTime = 0;

    /**
     * True for 3000 ms after a successful launch() and until onCreate clears the timestamp.
     */
    public static boolean isRecentlyLaunched() {
        return System.currentTimeMillis() - lastLaunchTime < 3000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // Clearing the timestamp ends the recently-launched window as soon as the activity exists.
        lastLaunchTime = 0;

        if (showFunnyOnCreate) {
            FunnyAdManager.getInstance().loadAd();
        }
        if (showExitOnCreate) {
            ResultCardAdManager.getInstance().loadAd();
        }
        if (showBannerOnCreate) {
            FullAdManager.getInstance().loadAd();
        }
        // The History and Bookmarks ad header takes its first ad here too.
        VideoFolderAdManager2.getInstance().loadAd();
        // Closes at once; current keeps pointing here as the ads' context until launch() starts the
        // next one, once this one is destroyed.
        finish();
    }

    /**
     * Returns false when an instance exists and is not yet destroyed or a launch is under 3 s old;
     * requestCode 0 starts without a result.
     */
    public static boolean launch(Activity host, int requestCode) {
        if (current != null && !current.isDestroyed()) {
            return false;
        }
        final long now = System.currentTimeMillis();
        if (now - lastLaunchTime < 3000) {
            return false;
        }
        lastLaunchTime = now;

        Intent intent = new Intent(host, DummyActivity.class);
        if (requestCode != 0) {
            host.startActivityForResult(intent, requestCode);
        } else {
            host.startActivity(intent);
        }
        return true;
    }
}
