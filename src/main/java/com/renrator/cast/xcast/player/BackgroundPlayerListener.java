/*
 * Reacts to player state changes while casting in the background. It keeps the playback
 * notification in step with the current media, starts and stops position tracking, and on finish
 * may hand over to AutoPlayer. It depends on MediaPlayerManager's shared state, including the
 * stream server's play-ignored and finish-ignored flags.
 */
package com.renrator.cast.xcast.player;

import android.util.Log;

import com.renrator.cast.xcast.service.BackgroundService;
import com.renrator.cast.xcast.service.NotificationHelper;

public class BackgroundPlayerListener implements PlayerListener{
    private NotificationHelper notificationHelper;
    private AutoPlayer autoPlayer;
    public BackgroundPlayerListener(BackgroundService backgroundService){
        notificationHelper=new NotificationHelper(backgroundService);
        autoPlayer =new AutoPlayer();
    }
    @Override
    public void onPlay() {
        // A set play-ignored flag swallows exactly one play event: the flag is cleared, and
        // neither tracking nor the notification changes.
        if(MediaPlayerManager.getInstance().getStreamServer().isPlayIgnored()){
            MediaPlayerManager.getInstance().getStreamServer().setPlayIgnored(false);
            return;
        }
        MediaPlayerManager.getInstance().startTracking();
        notificationHelper.onMediaChanged(MediaPlayerManager.getInstance().getCurrentMedia());
        Log.i("back_service_", "onMediaPlay: ");
    }

    @Override
    public void onPlaybackPaused() {
        notificationHelper.onMediaChanged(MediaPlayerManager.getInstance().getCurrentMedia());
        MediaPlayerManager.getInstance().stopTracking();
        Log.i("back_service_", "onMediaPause: ");
    }

    @Override
    public void onFinish() {
        Log.i("back_service_", "onMediaFinished: ");
        if(MediaPlayerManager.getInstance().getStreamServer().isFinishIgnored()){
            return;
        }
        MediaItem currentItem = MediaPlayerManager.getInstance().getCurrentMedia();
        if(currentItem==null){
            return;
        }
        // Auto-play needs at least half the item watched, with integer division rounding the half
        // down; for example, a duration of 600000 needs a watch position of 300000 or more. Roku
        // devices never auto-play from here.
        if(MediaPlayerManager.getInstance().getWatchPosition()>=(currentItem.getDuration() / 2)){//auto play next
            if(!MediaPlayerManager.getInstance().isRoku()){
                autoPlayer.playNext();
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        notificationHelper.hideNotification();
        MediaPlayerManager.getInstance().stopTracking();
        Log.i("back_service_", "onMediaStop: ");
    }

    @Override
    public void onBuffering() {
        notificationHelper.onMediaChanged(MediaPlayerManager.getInstance().getCurrentMedia());
    }
    /**
     * Unlike onPlaybackStopped, which only hides the notification, this releases the helper.
     */
    public void stopBackgroundPlayback(){
        notificationHelper.release();
        MediaPlayerManager.getInstance().stopTracking();
    }
}
