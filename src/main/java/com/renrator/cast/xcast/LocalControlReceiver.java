/*
 * Handles the three notification control actions. Each action is first re-sent as a local
 * broadcast with the same name, so in-app components can react, and then applied to the
 * MediaPlayerManager singleton. Null and unknown actions are ignored.
 */
package com.renrator.cast.xcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;

public class LocalControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null){
            return;
        }
        switch(action){
            case "remote_play_pause":
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("remote_play_pause"));
                togglePlayPause();
                break;
            case "remote_stop":
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("remote_stop"));
                stopFromNotification();
                break;
            case "IMAGE_REMOTE_STOP":
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("IMAGE_REMOTE_STOP"));
                forceStop();
                break;
        }
    }


    /**
     * Clears the playlist before stopping, then sets STOPPED at once without waiting for the stop
     * result.
     */
    private void forceStop() {
        MediaPlayerManager.getInstance().clearPlaylist();
        MediaPlayerManager.getInstance().stop(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });

        MediaPlayerManager.getInstance().setState(PlayerState.STOPPED);
    }


    /**
     * The direction comes from isPlaying. The state changes only when the device reports success,
     * so an error leaves the recorded state as it was.
     */
    private void togglePlayPause(){
        if(MediaPlayerManager.getInstance().isPlaying()){
            MediaPlayerManager.getInstance().pause(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    MediaPlayerManager.getInstance().setState(PlayerState.PAUSED);
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }else{
            MediaPlayerManager.getInstance().resume(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }
    }

    /**
     * Unlike the image stop action, this marks the stream server active and running before the
     * same forced stop.
     */
    private void stopFromNotification(){
        MediaPlayerManager.getInstance().getStreamServer().setActive(true);
        MediaPlayerManager.getInstance().getStreamServer().setRunning(true);

        forceStop();
    }

}
