package com.renrator.cast.xcast.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrator.cast.xcast.player.BackgroundPlayerListener;
import com.renrator.cast.xcast.player.MediaPlayerManager;

/**
 * Keeps casting going while the app is in the background: for as long as it runs, a
 * BackgroundPlayerListener follows the shared player, puts the service in the foreground with the
 * media notification and plays the next queue item when one finishes.
 */
public class BackgroundService extends Service {

    private BackgroundPlayerListener playerListener;

    @Override
    public void onCreate() {
        super.onCreate();
        playerListener = new BackgroundPlayerListener(this);
        // Added in onCreate and removed in onDestroy, so each service instance has exactly one
        // listener following the player.
        MediaPlayerManager.getInstance().addListener(playerListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        MediaPlayerManager.getInstance().removeListener(playerListener);
        playerListener.stopBackgroundPlayback();
        super.onDestroy();
    }
}
