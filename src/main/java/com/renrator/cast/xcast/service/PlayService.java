/*
 * Discovers cast devices, casts one media item at a time (audio, video or image) to the chosen
 * device, and mirrors the device's playback into local state, a position tracker and a foreground
 * notification. A bound client gets the PlayBinder, sets the device, picks an item with playMedia,
 * then calls prepareSubtitle or castImage to start the cast. The launch callback stores the media
 * control and session that later pause, resume, stop and position requests use. Device state
 * callbacks become PlayHandler messages that update the tracker and notify listeners. When an item
 * ends, the loop mode chooses the next, a repeat or a random item, and notification buttons return
 * through local broadcasts to PlayActionReceiver.
 */
package com.renrator.cast.xcast.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import com.renrator.cast.core.core.MediaInfo;
import com.renrator.cast.core.core.SubtitleInfo;
import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.discovery.DiscoveryManagerListener;
import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.core.service.capability.VolumeControl;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.core.service.sessions.LaunchSession;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.LocalControlReceiver;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.LoopModeController;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.player.StreamProxy;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.AppUtils;
import unnamed.AudioMedia;
import unnamed.DefaultPrefs;
import unnamed.MediaFile;
import unnamed.MediaItem;
import unnamed.MediaQueue;
import unnamed.MediaTitleHelper;
import unnamed.NotificationColorUtils;
import unnamed.PlaylistQueue;
import unnamed.InstaPrefs;
import unnamed.ProgressListener;
import unnamed.ProgressStore;
import unnamed.QueueHolder;
import unnamed.RecentStore;
import unnamed.StoragePaths;
import unnamed.SubtitleStore;

/**
 * Service that casts media to a connected device and controls its playback.
 */
@Deprecated
public class PlayService extends Service {

    /**
     * Cast capability of the chosen device, set only by setConnectedDevice; castWithSubtitleFile
     * returns early while it is null and castImage skips casting.
     */
    private MediaPlayer mediaPlayer;
    private StreamProxy localServer;
    private LaunchSession launchSession;
    private ConnectableDevice connectedDevice;
    /**
     * Control handle from the latest successful launch; requestPosition, pauseMedia, resumeMedia
     * and stopMedia's remote stop do nothing while it is null, so no control command reaches a
     * device before the first launch callback.
     */
    private MediaControl mediaControl;
    /**
     * Local belief of whether the device is playing, set from launch, state, pause and resume
     * callbacks; togglePlayPause and the notification's play/pause icon read it.
     */
    private boolean playing;
    MediaItem currentMedia; // NOTE: CAN BE AUDIO/VIDEO/PHOTO/...
    PlayBinder binder;
    private Handler handler;
    private RemoteViews controlViews;
    private RemoteViews imageViews;
    private Notification notification;
    /**
     * Last recorded player state; FINISHED makes the tracker's completion callback end the item at
     * once, and it keeps stopMedia from setting suppressUpdate.
     */
    PlayerState playState;
    private ArrayList<PlaybackControl.PlaybackEventListener> playbackListeners = new ArrayList<>();
    private ArrayList<ConnectableDevice> devices = new ArrayList<>();
    private ArrayList<DeviceListListener> deviceListeners = new ArrayList<>();
    /**
     * Item that was current before the latest playMedia call; castWithSubtitleFile saves the
     * tracked position under its path before the tracker is reset for the new cast.
     */
    private MediaItem pendingMedia;
    /**
     * Only a default: onCreate replaces it with the mode stored in preferences.
     */
    private LoopModeController.LoopMode loopMode = LoopModeController.LoopMode.LOOP_ALL;
    private MediaEndListener endListener;
    /**
     * Local clock for the playback position; this class starts, pauses, resets and moves it
     * instead of asking the device on every tick, and positionListener receives its events.
     */
    private ProgressTimer positionTracker = new ProgressTimer();
    private float volume;
    /**
     * Set by stopMedia so Paused callbacks and delayed notification updates are ignored during a
     * stop; the next successful media launch clears it.
     */
    private boolean suppressUpdate;
    /**
     * Guards slideshowTask: a pending run that finds this false returns without casting or
     * reposting.
     */
    private boolean slideshowActive;
    private PlayActionReceiver playReceiver;
    /**
     * Decides whether a local item has really ended when the tracker reports completion. onCreate
     * registers it and onDestroy removes it.
     */
    private ProgressListener positionListener = new ProgressListener() {
        @Override
        public void onComplete() {
            // Without a path there is nothing to check. This also covers the window before the
            // first playMedia call.
            if (currentMedia == null || currentMedia.getFilePath() == null) {
                return;
            }
            if (currentMedia.getFilePath().startsWith("http")
                    || currentMedia.getFilePath().endsWith(".m3u8")
                    || currentMedia.getFilePath().endsWith(".m3u")
                    ) {
                return;
            }

            // A device that has already reported Finished needs no position check.
            if (playState == PlayerState.FINISHED) {
                handleMediaEnd();
            } else {
                if (binder != null) {
                    // The device position is fetched to confirm the end. If there is no media
                    // control, requestPosition never calls back, so nothing happens.
                    binder.requestPosition(new PlaybackControl.PositionCallback() {
                        @Override
                        public void onPositionReceived(Long position) {
                            // The state is checked again because a Finished message may have
                            // arrived while the position request was in flight.
                            if (playState == PlayerState.FINISHED) {
                                handleMediaEnd();
                            } else {
                                checkPosition(position);
                            }
                        }

                        @Override
                        public void onErrorReceived(Error err) {

                        }
                    });
                }
            }
        }

        void checkPosition(long position) {
            Log.i("fpjepofjrp", "onPositionGet: " + (getDuration() - position));
            // This asks whether the device's position is within 1000 ms of the item's end, on
            // either side. For example, with a duration of 180000 and a reported 179400, the gap
            // is 600 and the item counts as ended. With a reported 120000, the local tracker is
            // moved to 120000 and keeps counting.
            if (Math.abs(getDuration() - position) <= 1000) {
                handleMediaEnd();
            } else {
                binder.seekTo(position);
            }

        }

        @Override
        public void onProgress(long value) {

        }
    };
    /**
     * Each discovery event refreshes the device list and tells DeviceListListener instances;
     * failures are passed to an empty handler.
     */
    private DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            Log.i("dggdfgfg", "onDeviceAdded: " + device.toString());
            handleDeviceAdded(device);
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            Log.i("dggdfgfg", "onDeviceUpdated: " + device.toString());
            handleDeviceUpdated(device);
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            Log.i("dggdfgfg", "onDeviceRemoved: " + device.toString());
            handleDeviceRemoved(device);
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            handleDiscoveryFailed();
        }
    };
    private String subtitleUrl;


    /**
     * Listeners receive the service's own devices list rather than a copy, so they see later
     * clear-and-refill updates in place.
     */
    private void notifyDeviceListeners() {
        for (DeviceListListener l : deviceListeners) {
            l.onDevicesChanged(devices);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the application instance when it is missing, so later MyApplication.getAppContext()
        // calls in castMedia and the notification builders find a context.
        if (MyApplication.getAppContext() == null) {
            MyApplication.setInstance(getApplicationContext());
        }
        // The handler is created first because later steps and every callback post messages to it.
        handler = new PlayHandler();

        startLocalServer();
        startDiscovery();
        registerPlayReceiver();

        addPositionListener(positionListener);

        // Maps the stored number to a mode: 1 gives LOOP_ONE, 2 gives SHUFFLE, and 0 or any other
        // value, such as 7, gives LOOP_ALL.
        int loop = DefaultPrefs.loadInt("loop_mode", 0);
        if (loop == 1) {
            loopMode = LoopModeController.LoopMode.LOOP_ONE;
        } else if (loop == 2) {
            loopMode = LoopModeController.LoopMode.SHUFFLE;
        } else {
            loopMode = LoopModeController.LoopMode.LOOP_ALL;
        }
    }


    /**
     * Duration of the current audio or video item.
     *
     * @return the duration, or 0 if there is none
     */
    public long getDuration() {
        // With no item the duration is 0, which makes castMedia give the tracker a length of 0.
        if (currentMedia == null) {
            return 0;
        }
        long value = 0;
        // The helper's type test and the Java class must both match. An audio item that is not an
        // AudioMedia, or any image, yields 0.
        if (MediaTitleHelper.isAudioMediaItem(currentMedia)
                && currentMedia instanceof AudioMedia
                ) {
            AudioMedia am = (AudioMedia) currentMedia;
            value = am.getDuration();
        } else if (MediaTitleHelper.isVideoMediaItem(currentMedia)
                && currentMedia instanceof MediaFile) {
            MediaFile mf = (MediaFile) currentMedia;
            value = mf.getDuration();
        }
        return value;
    }

    /**
     * Register broadcast receiver.
     */
    private void registerPlayReceiver() {
        // These action names match the intents that the notification buttons send, though those
        // buttons target LocalControlReceiver explicitly.
        IntentFilter icf = new IntentFilter();
        icf.addAction("remote_play_pause");
        icf.addAction("remote_stop");
        icf.addAction("IMAGE_REMOTE_STOP");
        playReceiver = new PlayActionReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this process, so the receiver
        // does not see system-wide broadcasts.
        LocalBroadcastManager.getInstance(PlayService.this).registerReceiver(playReceiver, icf);
    }

    /**
     * Un register broadcast receiver.
     */
    private void unregisterPlayReceiver() {
        if (playReceiver != null) {
            LocalBroadcastManager.getInstance(PlayService.this).unregisterReceiver(playReceiver);
        }
    }


    private void startLocalServer() {
        try {
            // The proxy is a shared instance that serves local files and subtitles to the device;
            // castMedia, castImage and castWithSubtitleFile pass it to MediaTitleHelper.
            localServer = StreamProxy.getInstance();
            localServer.setTimeout(10000);
        } catch (IOException ee) {
            ee.printStackTrace();
            localServer.stop();
        }
    }

    private void startDiscovery() {
        // Initialises the discovery manager on first use, then checks again and gives up quietly
        // if no instance exists.
        if (DiscoveryManager.getInstance() == null) {
            DiscoveryManager.init(getApplicationContext());
        }
        if (DiscoveryManager.getInstance() == null) {
            return;
        }
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        // The listener is added before start() so devices found right away reach
        // handleDeviceAdded.
        DiscoveryManager.getInstance().addListener(discoveryListener);
        DiscoveryManager.getInstance().start();
    }

    private void handleDiscoveryFailed() {

    }

    private void handleDeviceUpdated(ConnectableDevice device) {
        notifyDeviceListeners();
    }

    private void handleDeviceAdded(ConnectableDevice device) {
        // The local list is not changed item by item; it is replaced with the manager's full
        // current set, so duplicates and stale entries cannot build up.
        Collection<ConnectableDevice> cc = DiscoveryManager.getInstance().getAvailableDevices();
        try {
            devices.clear();
            devices.addAll(cc);
        } catch (Exception be) {
            be.printStackTrace();
        }
        notifyDeviceListeners();
    }

    private void handleDeviceRemoved(ConnectableDevice device) {
        // A removal runs the same full resync, so the removed device drops out because the manager
        // no longer lists it.
        handleDeviceAdded(device);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A single binder is created on the first bind and reused for every later bind. Until then
        // binder is null, so end-of-media handling and the receiver's play/pause do nothing, and a
        // stop only calls stopSelf.
        if (binder == null) {
            binder = new PlayBinder();
        }
        return binder;
    }

    final void handleMediaEnd() {
        // online media does not advance the queue
        if (currentMedia != null
                && currentMedia.getFilePath().startsWith("http")) {
            return;
        }

        // The end listener is told before the next item starts, while currentMedia still holds the
        // item that ended.
        if (endListener != null) {
            endListener.onMediaEnd();
        }
        // Exactly one branch runs. For example, LOOP_ONE re-casts the same item, and SHUFFLE picks
        // a random playlist item.
        if (loopMode == LoopModeController.LoopMode.LOOP_ALL) {
            playNextTrack();
        } else if (loopMode == LoopModeController.LoopMode.LOOP_ONE) {
            replayTrack();
        } else if (loopMode == LoopModeController.LoopMode.SHUFFLE) {
            playRandomTrack();
        }
    }

    private void playNextTrack() {
        if (binder != null)
            binder.playNext();
    }

    private void replayTrack() {
        // Repeating works by casting currentMedia again through the subtitle lookup, without
        // changing the current item.
        if (binder != null)
            binder.prepareSubtitle();
    }

    private void playRandomTrack() {
        if (binder != null) {
            // A null result from the playlist leaves the current item unchanged and nothing new is
            // cast.
            MediaItem mm = PlaylistQueue.getInstance().randomItem();
            if (mm == null) {
                return;
            }
            binder.playMedia(mm);
            binder.prepareSubtitle();
        }
    }

    private void notifyPosition(int value) {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onPosition(value);
        }
    }

    private void notifyPaused() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onPaused();
        }
    }

    private void notifyStopped() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onStopped();
        }
    }

    private void notifyPlaying() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onPlaying();
        }
    }

    private void notifyBuffering() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onBuffering();
        }
    }

    private void notifyFinished() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onFinished();
        }
    }

    private void notifyLaunched() {
        for (PlaybackControl.PlaybackEventListener l : playbackListeners) {
            l.onLaunched();
        }
    }

    private void updatePositionTracking(boolean playing) {
        // Pausing always freezes the tracker. Only a true argument also resets it to the start,
        // which castWithSubtitleFile requests before each new cast.
        positionTracker.pause();
        if (playing) {
            positionTracker.reset();
        }
    }

    /**
     * Add position listener. (PAIR {@link ProgressListener})
     *
     * @param listener to receive position event
     */
    public void addPositionListener(ProgressListener listener) {
        if (listener != null) {
            positionTracker.addListener(listener);
        }
    }

    /**
     * Remove position listener. (PAIR {@link ProgressListener})
     *
     * @param listener to receive position event
     */
    public void removePositionListener(ProgressListener listener) {
        if (listener != null) {
            positionTracker.removeListener(listener);
        }
    }

    public void stopNotification() {
        // The true argument removes the notification as the service leaves the foreground.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup order is receiver, proxy, tracker listener, then notification.
        unregisterPlayReceiver();
        if (localServer != null) {
            localServer.stop();
        }
        if (positionListener != null) {
            removePositionListener(positionListener);
        }
        stopNotification();

        // After cleanup the whole process is ended, so nothing else in this process keeps running
        // once the service is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public class PlayBinder extends Binder implements PlaybackControl {

        /**
         * Created on the thread that builds the binder and used only to delay and cancel
         * notification updates.
         */
        Handler notificationHandler;
        /**
         * Time of the last updateNotification call, used for debouncing. It starts at 0, so the
         * first call always shows the notification at once.
         */
        long lastActionTime;

        public PlayBinder() {
            notificationHandler = new Handler();
        }

        public ConnectableDevice getConnectedDevice() {
            return connectedDevice;
        }

        /**
         * The device to cast to. Its media player, as MediaPlayerManager.setDevice() takes it,
         * is what prepareSubtitle(), castWithSubtitleFile() and castImage() cast through.
         */
        public void setConnectedDevice(ConnectableDevice device) {
            connectedDevice = device;
            // A null device clears the player too, which stops later casts at their null checks.
            mediaPlayer = device == null ? null : device.getCapability(MediaPlayer.class);
        }

        public String getConnectedServiceNames() {
            return (getConnectedDevice() == null ? null : getConnectedDevice().getConnectedServiceNames());
        }

        public boolean isDlna() {
            // Matches the joined service names as a case-insensitive substring. For example,
            // "DLNA, webOS TV" makes both isDlna and isWebOs true.
            return (getConnectedServiceNames() != null && getConnectedServiceNames().toLowerCase().contains("DLNA".toLowerCase()));
        }

        public boolean isFireTv() {
            return (getConnectedServiceNames() != null && getConnectedServiceNames().toLowerCase().contains("FireTV".toLowerCase()));
        }

        public boolean isWebOs() {
            return (getConnectedServiceNames() != null && getConnectedServiceNames().toLowerCase().contains("webOS TV".toLowerCase()));
        }

        @Override
        public void requestPosition(final PlaybackControl.PositionCallback callback) {
            // Without a media control the callback is never invoked, neither for success nor for
            // error.
            if (mediaControl != null) {

                mediaControl.getPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Object position) {
                        if (callback != null) {
                            // The device's position object is cast to Long, so callers receive it
                            // in that unit unchanged.
                            callback.onPositionReceived((Long) position);
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        if (callback != null) {
                            callback.onErrorReceived(error);
                        }
                    }
                });
            }
        }

        /**
         * Set pending media.
         *
         * @param media pending media to playback
         */
        public void setPendingMedia(MediaItem media) {
            pendingMedia = media;
        }

        @Override
        public void playMedia(MediaItem media) {
            // type 2: image items are not queued
            if (media != null && media.getType() != 2) {
                PlaylistQueue.getInstance().setCurrent(media);
            }
            // The replaced item becomes the pending one, so the next cast can save its progress.
            if (currentMedia != null) {
                setPendingMedia(currentMedia);
            }
            // A subtitle URL is kept only when the new item has the same path as the old one,
            // compared case-insensitively. For example, replaying "/a.mp4" keeps it, while
            // switching to "/b.mp4" or passing null clears it.
            if (media == null || currentMedia == null || media.getFilePath() == null ||
                    !media.getFilePath().equalsIgnoreCase(currentMedia.getFilePath())) {
                setSubtitleUrl(null);
            }

            // The outgoing item's enabled flag is set; PlayHandler's Finished case uses it to tell
            // stale end events from real ones.
            if (currentMedia != null) {
                currentMedia.setEnabled(true);
            }
            // Only selects the item; the caller must still cast it, as playNext does with
            // prepareSubtitle.
            currentMedia = media;
        }

        public void setSubtitleUrl(String subtitleUrl) {
            PlayService.this.subtitleUrl = subtitleUrl;
        }

        private void setLaunchSession(LaunchSession session) {
            launchSession = session;
        }

        private void setMediaControl(MediaControl mc) {
            mediaControl = mc;
            if (mediaControl != null) {
                // Subscribing here routes the device's state changes through playStateListener
                // into onPlayStateChanged.
                mediaControl.subscribePlayState(playStateListener);
            }
        }

        private MediaPlayer.MediaInfoListener mediaInfoListener =
                new MediaPlayer.MediaInfoListener() {
                    @Override
                    public void onSuccess(Object object) {
                        onMediaInfo((MediaInfo) object);
                    }

                    public void onMediaInfo(MediaInfo mediaInfo) {
                        Log.i("mediainfos---",
                                mediaInfo.getUrl() + "\nmime=" + mediaInfo.getMimeType());
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                };
        private VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener() {
            @Override
            public void onSuccess(Object object) {
                onVolume((Float) object);
            }

            public void onVolume(Float value) {
                // Only remembers the last reported volume in the service field.
                if (volume != value.floatValue()) {
                    volume = value;
                }
            }

            @Override
            public void onError(ServiceCommandError error) {

            }
        };
        private MediaControl.PlayStateListener playStateListener =
                new MediaControl.PlayStateListener() {
                    @Override
                    public void onSuccess(Object object) {
                        onStatus((MediaControl.PlayStateStatus) object);
                    }

                    // Image items are filtered out so a displayed photo cannot change the playing
                    // flag, the tracker or the notification.
                    public void onStatus(MediaControl.PlayStateStatus state) {
                        if (MediaTitleHelper.isImageMediaItem(currentMedia)) {//photo playstate
                            return;
                        }
                        onPlayStateChanged(state);
                    }


                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                };

        private MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(Object object) {
                onLaunch((MediaPlayer.MediaLaunchObject) object);
            }

            public void onLaunch(MediaPlayer.MediaLaunchObject object) {
                // On launch the current item is posted to QueueHolder, then the local state
                // becomes PLAYING.
                QueueHolder.getSharedInstance()
                        .post(new QueueHolder.MediaWrapper(currentMedia));

                setPlayState(PlayerState.PLAYING);
                playing = true;
                // Clearing the stop flag lets Paused callbacks and delayed notifications work
                // again for the new item.
                suppressUpdate = false;
                // Message 10 notifies listeners and starts polling the tracker.
                handler.sendEmptyMessage(10);
                updateNotification();
                // Control and session are replaced with the new launch's, so later pause, resume,
                // stop and close act on this cast.
                setMediaControl(object.mediaControl);
                setLaunchSession(object.launchSession);
            }

            @Override
            public void onError(ServiceCommandError error) {
                String msg = error.getMessage() == null ? error.toString() : error.getMessage();
                Log.i("errormsg", msg);
            }
        };

        private void onPlayStateChanged(MediaControl.PlayStateStatus status) {
            Log.i("playstatelistener---", status.toString());
            // Playing and Paused update the notification, Buffering freezes the tracker via
            // message 6, and Finished is left to message 9's checks.
            if (status == MediaControl.PlayStateStatus.Playing) {
                onPlaying();
                updateNotification();
            } else if (status == MediaControl.PlayStateStatus.Buffering) {
                playing = true;
                handler.sendEmptyMessage(6);
                setPlayState(PlayerState.BUFFERING);
            } else if (status == MediaControl.PlayStateStatus.Paused) {
                // During a stop the device may report Paused first; ignoring it keeps a paused
                // notification from reappearing after stopMedia removed it.
                if (suppressUpdate) {
                    return;
                }

                playing = false;
                handler.sendEmptyMessage(2);
                setPlayState(PlayerState.PAUSED);
                updateNotification();
            } else if (status == MediaControl.PlayStateStatus.Finished) {
                handler.sendEmptyMessage(9);
            } else if (status == MediaControl.PlayStateStatus.Unknown) {
                // Some FireTV devices report Unknown while playing. This test is case-sensitive,
                // unlike isFireTv.
                if (connectedDevice != null &&
                        connectedDevice.getConnectedServiceNames() != null &&
                        connectedDevice.getConnectedServiceNames().contains("FireTV")) {
                    onPlaying();
                }
            }

        }

        public void playNext() {
            // A null next item leaves playback as it is.
            MediaItem next = PlaylistQueue.getInstance().next();
            if (next == null) {
                return;
            }
            playMedia(next);
            prepareSubtitle();
        }

        public void closeSession() {
            if (launchSession != null) {
                // Only these device kinds get an explicit close, but the session reference is
                // dropped for every device, so it is never closed twice.
                if (isFireTv() || isWebOs() || isDlna()) {
                    launchSession.close(null);
                }
                launchSession = null;
            }

        }

        public void prepareSubtitle() {
            // The store returns a path and a flag. Only a non-null path with flag 1 casts with
            // that subtitle, for example ("/m/a.srt", 1). ("/m/a.srt", 0) keeps the current
            // subtitle URL and casts without a file, and no result or a null path clears the URL.
            boolean found = false;
            String path = null;
            if (currentMedia != null) {
                SubtitleStore ss = new SubtitleStore();
                Pair<String, Integer> res = ss.findSubtitle(currentMedia.getFilePath());
                if (res != null) {
                    path = res.first;
                    if (path != null && res.second == 1) {
                        found = true;
                    }
                }

                if (!found) {
                    if (path == null) {
                        setSubtitleUrl(null);
                    }
                } else {
                    setSubtitleUrl(path);
                    castWithSubtitleFile(new File(path));
                    return;
                }

            }

            // Reached whenever no usable subtitle was found, including when there is no current
            // item; the callee then returns early.
            castWithSubtitleFile(null);
        }

        public void castWithSubtitleFile(File fsubfile) {
            //stop before cast
            if (currentMedia == null || localServer == null ||
                    mediaPlayer == null) {
                return;
            }
            // A running slideshow would otherwise keep replacing the cast with images.
            stopSlideshow();

            // The progress is saved before updateTracking(true) below resets the tracker, so the
            // position belongs to the outgoing item.
            if (pendingMedia != null) {
                ProgressStore ps = new ProgressStore();
                ps.saveProgress(pendingMedia.getFilePath(), getPositionValue());
            }
            // The previous session is closed before the new launch so that later close calls
            // cannot hit the new one.
            closeSession();

            updateTracking(true);

            // Nothing is cast unless the device reports itself connected, even though the tracker
            // was already reset.
            if (connectedDevice != null && connectedDevice.isConnected()) {
                try {
                    // SRT is preferred when the device supports both formats. WebVTT devices get a
                    // converted file, and others get subtitle info with no MIME type.
                    if (connectedDevice.hasCapability("MediaPlayer.Subtitle.SRT")) {
                        SubtitleInfo subInfo = MediaTitleHelper
                                .buildSubtitleInfo(fsubfile, localServer, "text/srt");
                        castWithSubtitle(subInfo);
                    } else if (connectedDevice.hasCapability("MediaPlayer.Subtitle.WebVTT")) {
                        // convert to WebVTT if necessary
                        String tmpsrtPath = MediaTitleHelper
                                .convertSrtToVtt(fsubfile != null ? fsubfile.getPath() : null);
                        SubtitleInfo subInfo = MediaTitleHelper
                                .buildSubtitleInfo((tmpsrtPath != null ? new File(tmpsrtPath) : null),
                                        localServer, "text/vtt");
                        castWithSubtitle(subInfo);
                    } else {
                        //no subtitle support
                        SubtitleInfo subInfo = MediaTitleHelper
                                .buildSubtitleInfo(fsubfile, localServer, null);
                        castWithSubtitle(subInfo);
                    }
                } catch (MalformedURLException ee) {
                    ee.printStackTrace();
                }
            }
        }

        public void onPlaying() {
            playing = true;
            // Message 5 clears the item's enabled flag, notifies listeners and starts polling.
            handler.sendEmptyMessage(5);
            setPlayState(PlayerState.PLAYING);
        }

        public void updateTracking(boolean playing) {
            PlayService.this.updatePositionTracking(playing);
        }

        public void pollPosition() {
            // type 2: image items have no position
            if (currentMedia != null && currentMedia.getType() != 2) {
                positionTracker.start();
            }
        }

        private void castWithSubtitle(SubtitleInfo subinfo) {
            // History is written as soon as the cast request is sent, whatever launchListener
            // later reports.
            castMedia(subinfo);
            // after casting, we should record it
            recordHistory(currentMedia);
        }


        private void recordHistory(MediaItem media) {
            // Only MediaFile items are recorded, because the entry needs resolution and duration.
            if (!(media instanceof MediaFile)) {
                return;
            }
            RecentStore store = new RecentStore();
            RecentStore.RecentItem item = new RecentStore.RecentItem();
            item.time = System.currentTimeMillis();
            item.resolution = ((MediaFile) media).getResolution();
            item.path = media.getFilePath();
            item.duration = ((MediaFile) media).getDuration();
            item.mime = media.getMimeType();
            item.title = media.getTitle();
            // Entries are unique by path: an existing one is updated in place, otherwise a new one
            // is added.
            RecentStore.RecentItem ex = store.findByPath(media.getFilePath());
            if (ex != null) {
                store.updateRecent(ex, item);
            } else {
                store.addRecent(item);
            }
        }

        private void castMedia(SubtitleInfo sinfo) {
            // The tracker is given the item's length, which it counts toward, before the cast
            // starts.
            setTrackerDuration(getCurrentDuration());
            try {
                MediaInfo mediaInfo = null;
                // Picks how the device reaches the media. A remote "application/x-mpegurl"
                // playlist is sent as its URL, local paths and file:, content: or "WEVLF6IK:"
                // paths go through the local proxy, and other remote items use the proxy only when
                // the remember_route preference is true.
                if (currentMedia.getMimeType().equals("application/x-mpegurl")
                        && !StoragePaths.existsPath(currentMedia.getFilePath())) {
                    // online playlist
                    mediaInfo = MediaTitleHelper
                            .buildMediaInfo(currentMedia.getFilePath(), currentMedia.getMimeType());
                } else if (StoragePaths.existsPath(currentMedia.getFilePath())
                        || currentMedia.getFilePath().startsWith("file:///")
                        || currentMedia.getFilePath().startsWith("content://")
                        || currentMedia.getFilePath()
                        .startsWith("WEVLF6IK:")) {
                    // local file
                    mediaInfo = MediaTitleHelper.buildCastMediaInfo(currentMedia, localServer, sinfo);
                } else {
                    boolean rmRoute = InstaPrefs.getPrefs(MyApplication.getAppContext())
                            .getBoolean("remember_route", false);
                    if (rmRoute) {
                        // online | cloud file
                        mediaInfo = MediaTitleHelper.buildCastMediaInfo(currentMedia, localServer, sinfo);
                    } else {
                        // online | cloud file
                        mediaInfo = MediaTitleHelper.buildMediaInfoWithSubtitle(currentMedia, sinfo);
                    }
                }
                // A missing URL means no request is sent and launchListener is never called.
                if (mediaInfo != null && mediaInfo.getUrl() != null) {
                    mediaPlayer.playMedia(mediaInfo, false, launchListener);
                }
            } catch (MalformedURLException ee) {
                ee.printStackTrace();
            }
        }


        /**
         * Gets the duration of the current item.
         *
         * @return duration of the current audio or video item
         */
        public long getCurrentDuration() {
            return getDuration();
        }

        public void setTrackerDuration(long duration) {
            // With no current item the tracker's length is left unchanged.
            if (currentMedia != null) {
                positionTracker.setDuration(duration);
            }
        }

        public void seekTo(long position) {
            // Moves only the local tracker; no seek command is sent to the device.
            positionTracker.setPosition(position);
        }

        public long getPositionValue() {
            return positionTracker.getPosition();
        }

        public void setSuppressUpdate(boolean suppressUpdate) {
            PlayService.this.suppressUpdate = suppressUpdate;
        }

        public void pauseMedia() {
            if (mediaControl != null) {
                // The local state changes only after the device confirms; errors leave it
                // unchanged.
                mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        playing = false;
                        setPlayState(PlayerState.PAUSED);
                        handler.sendEmptyMessage(2);
                        updateNotification();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
            }

        }

        public void resumeMedia() {
            if (mediaControl != null) {
                // Mirrors pauseMedia: PLAYING, message 5 and the notification update follow only a
                // confirmed play.
                mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        playing = true;
                        setPlayState(PlayerState.PLAYING);
                        handler.sendEmptyMessage(5);
                        updateNotification();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
            }

        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlayState(PlayerState playState) {
            PlayService.this.playState = playState;
        }

        public void castNextImage() {
            // Image items come from MediaQueue, not PlaylistQueue. A null next item clears
            // currentMedia, and castImage then returns without casting.
            playMedia(MediaQueue.getInstance().next());
            refreshImage();
        }

        public void castImage(final boolean start) {
            // The old session is closed even if casting then stops at a missing player or item.
            closeSession();

            if (mediaPlayer != null) {
                try {
                    if (currentMedia == null) {
                        return;
                    }
                    MediaInfo mi = MediaTitleHelper
                            .buildCastMediaInfo(currentMedia, localServer, null);
                    // Images launch through displayImage with their own listener, so
                    // launchListener's PLAYING state and suppressUpdate reset do not apply.
                    mediaPlayer.displayImage(mi,
                            new MediaPlayer.LaunchListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    onLaunch((MediaPlayer.MediaLaunchObject) object);
                                }

                                public void onLaunch(MediaPlayer.MediaLaunchObject object) {
                                    QueueHolder.getSharedInstance()
                                            .post(new QueueHolder.MediaWrapper(currentMedia));
                                    setLaunchSession(object.launchSession);
                                    setMediaControl(object.mediaControl);
                                    // With start false the session and control are stored, but no
                                    // notification, message or playing flag follows.
                                    if (!start) {
                                        return;
                                    }
                                    updateNotification();
                                    handler.sendEmptyMessage(10);
                                    playing = true;
                                }

                                @Override
                                public void onError(ServiceCommandError error) {

                                }
                            });
                } catch (MalformedURLException ee) {
                    ee.printStackTrace();
                }
            }
        }

        public void refreshImage() {
            castImage(true);
        }

        private Runnable slideshowTask = new Runnable() {
            @Override
            public void run() {
                if (!slideshowActive) return;
                // Removing before reposting keeps at most one pending run of this runnable. Each
                // run advances the slideshow by one item every 5000 ms while slideshowActive is
                // true.
                handler.removeCallbacks(this);
                castNextImage();
                handler.postDelayed(this, 5000);
            }
        };

        public boolean isSlideshowActive() {
            return slideshowActive;
        }

        public void stopSlideshow() {
            // Removing the pending run is needed because clearing the flag alone would leave one
            // queued run that returns without casting.
            slideshowActive = false;
            if (slideshowTask != null)
                handler.removeCallbacks(slideshowTask);
        }

        public void stopMedia() {
            // Paused callbacks and delayed notifications are ignored during the stop, unless the
            // item had already finished.
            if (playState != PlayerState.FINISHED) {
                setSuppressUpdate(true);
            }
            if (mediaControl != null) {
                mediaControl.stop(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // The session is closed only after the device confirms the stop.
                        if (launchSession != null) {
                            launchSession.close(null);
                            launchSession = null;
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
            }

            // Local state is marked stopped at once, without waiting for the device.
            playing = false;
            // Message 4 is only queued, so when this runs on the handler's thread the tracker
            // reset comes after the position is read below.
            handler.sendEmptyMessage(4);
            setPlayState(PlayerState.FINISHED);
            stopNotification();
            // Both the image and media queues are emptied, so a later next() starts from an empty
            // queue.
            MediaQueue.getInstance().clearItems();
            PlaylistQueue.getInstance().clearItems();
            // Only the flag is cleared here; stopAll also calls stopSlideshow to drop a pending
            // run.
            slideshowActive = false;

            //post current track position
            long lastPos = getPositionValue();
            // A position of 0 is not saved, so an item stopped before any tracking keeps its
            // earlier saved progress.
            if (lastPos > 0 && currentMedia != null) {
                ProgressStore ps = new ProgressStore();
                ps.saveProgress(currentMedia.getFilePath(), lastPos);
            }
        }

        public void updateNotification() {
            // Calls less than 1500 ms apart are merged. For example, a call at 0 shows at once,
            // one at 1000 is scheduled for 2500, and one at 2000 cancels it and schedules 3500. A
            // call at 4000 shows at once because 2000 ms have passed since the last one.
            if (System.currentTimeMillis() - lastActionTime < 1500) {//1.5 sec
                lastActionTime = System.currentTimeMillis();
                //cancel previous ops
                notificationHandler.removeCallbacksAndMessages(null);
                notificationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationHandler.removeCallbacksAndMessages(null);
                        // Only the delayed path checks the stop flag, so a stop can cancel a
                        // queued update but not an immediate one.
                        if (suppressUpdate) {
                            return;
                        }
                        try {
                            if (MediaTitleHelper.isImageMediaItem(currentMedia)) {
                                showImageNotification(currentMedia);
                            } else {
                                showMediaNotification(currentMedia);
                            }
                        } catch (NullPointerException ee) {
                            ee.printStackTrace();
                        }
                    }
                }, 1500);

            } else {
                lastActionTime = System.currentTimeMillis();
                // Image items use the image layout and other items use the media layout; a null
                // pointer here is only logged.
                try {
                    if (MediaTitleHelper.isImageMediaItem(currentMedia)) {
                        showImageNotification(currentMedia);
                    } else {
                        showMediaNotification(currentMedia);
                    }
                } catch (NullPointerException ee) {
                    ee.printStackTrace();
                }
            }
        }

        private void showMediaNotification(MediaItem media) {
            if (media == null) {
                return;
            }

            if (controlViews == null) {
                // The RemoteViews object is created once and reused, so each call rewrites every
                // field it sets.
                controlViews = new RemoteViews(getPackageName(), R.layout.media_notification_control);
            }

            // On newer platforms the notification needs a channel, which is created before
            // building.
            if (AppUtils.isOreoOrLater()) {
                String CHANNEL_ID = "ljfldslfjd";
                createChannel(CHANNEL_ID);
                notification = new Notification.Builder(PlayService.this, CHANNEL_ID)
                        .setCustomContentView(controlViews)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.icon_notification).build();
            } else {
                notification = new Notification();
                notification.contentView = controlViews;
                notification.icon = R.drawable.icon_notification;
                notification.flags = Notification.FLAG_NO_CLEAR;
            }

            Intent inte = new Intent(PlayService.this, ControlActivity.class);
            inte.putExtra("key_refresh", 1);
            inte.putExtra("from_noti", true);
            // Audio opens the controller with playing type 1 and video with 0. Other types return
            // here, so no notification is shown.
            if (MediaTitleHelper.isAudioMediaItem(media)) {
                inte.putExtra("playing_type", 1);
            } else if (MediaTitleHelper.isVideoMediaItem(media)) {
                inte.putExtra("playing_type", 0);
            } else {
                return;
            }

            // The activity and broadcast pending intents share request code 51 but are different
            // kinds, and FLAG_UPDATE_CURRENT refreshes their extras each time.
            controlViews
                    .setOnClickPendingIntent(R.id.remote_controller, PendingIntent
                            .getActivity(PlayService.this, 51, inte,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
            controlViews.setOnClickPendingIntent(R.id.stop, PendingIntent
                    .getBroadcast(PlayService.this, 51,
                            new Intent("remote_stop")
                                    .setClass(PlayService.this, LocalControlReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            controlViews.setOnClickPendingIntent(R.id.play_pause, PendingIntent
                    .getBroadcast(PlayService.this, 51,
                            new Intent("remote_play_pause")
                                    .setClass(PlayService.this, LocalControlReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            if (notification == null) {
                notification = new Notification();
            }

            int icon_res;
            if (MediaTitleHelper.isAudioMediaItem(media)) {
                icon_res = R.drawable.icon_audio;
            } else {
                icon_res = R.drawable.icon_video;
            }
            controlViews.setImageViewResource(R.id.notification_icon, icon_res);
            // The icon shows the action the button will take: pause while playing, otherwise play.
            if (isPlaying()) {
                controlViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_png);
            } else {
                controlViews.setImageViewResource(R.id.play_pause, R.drawable.play_png);
            }

            //title
            String musicName = media.getTitle();
            // An empty or null title falls back to the app's generic media string.
            if (TextUtils.isEmpty(musicName)) {
                controlViews.setTextViewText(R.id.title, MyApplication.getAppContext()
                        .getString(R.string.media));
            } else {
                controlViews.setTextViewText(R.id.title, musicName);
            }
            //subtitle
            controlViews.setTextViewText(R.id.subtitle, MyApplication.getAppContext()
                    .getString(R.string.casting_to,
                            (connectedDevice == null ? "" : connectedDevice.getFriendlyName())));
            // Text and stop icon colours follow whether the system notification text is light, so
            // they stay readable on either background.
            controlViews.setInt(R.id.title, "setTextColor",
                    NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            Color.WHITE : Color.parseColor("#dd000000"));
            controlViews.setInt(R.id.subtitle, "setTextColor",
                    !NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            Color.parseColor("#89000000") : Color.WHITE);
            controlViews.setInt(R.id.stop, "setImageResource",
                    NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            R.drawable.icon_stop_white_png : R.drawable.stop_png);

            // Media and image notifications share id 34, so each replaces the other.
            startForeground(34, notification);
        }

        @TargetApi(26)
        private void createChannel(String CHANNEL_ID) {
            // Low importance with no vibration or lights keeps updates quiet. Creating a channel
            // that already exists with the same settings changes nothing.
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "XCast",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            // A failure to create the channel is only logged, and the build continues with that
            // channel id.
            try {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (RuntimeException ee) {
                ee.printStackTrace();
            }
        }

        private void showImageNotification(MediaItem media) {
            if (media == null) {
                return;
            }

            if (imageViews == null) {
                // Built once and reused, as with the media layout; here the views are filled in
                // before the notification is built.
                imageViews = new RemoteViews(getPackageName(), R.layout.image_notification_control);
            }

            Intent inte = new Intent(PlayService.this, ControlActivity.class);
            inte.putExtra("key_refresh", 1);
            inte.putExtra("playing_type", 2);
            inte.putExtra("from_noti", true);

            imageViews
                    .setOnClickPendingIntent(R.id.remote_controller, PendingIntent
                            .getActivity(PlayService.this, 51, inte,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
            imageViews.setOnClickPendingIntent(R.id.stop, PendingIntent
                    .getBroadcast(PlayService.this, 51,
                            new Intent("IMAGE_REMOTE_STOP")
                                    .setClass(PlayService.this, LocalControlReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            if (notification == null) {
                notification = new Notification();
            }

            // The image title is shown as given, without the fallback used for media.
            imageViews.setTextViewText(R.id.title, media.getTitle());
            //subtitle
            imageViews.setTextViewText(R.id.subtitle, MyApplication.getAppContext()
                    .getString(R.string.casting_to,
                            (connectedDevice == null ? "" : connectedDevice.getFriendlyName())));
            imageViews.setInt(R.id.title, "setTextColor",
                    NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            Color.WHITE : Color.parseColor("#dd000000"));
            imageViews.setInt(R.id.subtitle, "setTextColor",
                    !NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            Color.parseColor("#89000000") : Color.WHITE);
            imageViews.setInt(R.id.stop, "setImageResource",
                    NotificationColorUtils.isNotificationTextLight(PlayService.this) ?
                            R.drawable.icon_stop_white_png : R.drawable.stop_png);

            // Uses a different channel id from the media notification, so each kind gets its own
            // channel.
            if (AppUtils.isOreoOrLater()) {
                String CHANNEL_ID = "heheh";
                createChannel(CHANNEL_ID);
                notification = new Notification.Builder(PlayService.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setAutoCancel(false)
                        .setCustomContentView(imageViews).build();
            } else {
                notification = new Notification();
                notification.contentView = imageViews;
                notification.icon = R.drawable.icon_notification;
                notification.flags = Notification.FLAG_NO_CLEAR;
            }

            // The same id 34 as media, so this replaces any media notification.
            startForeground(34, notification);
        }
    } // end of binder

    /**
     * Handles the notification button actions delivered over the local broadcast bus.
     */
    private class PlayActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Action names are fixed strings; unknown actions are ignored.
            switch (intent.getAction()) {
                case "remote_play_pause":
                    togglePlayPause();
                    break;
                case "remote_stop":
                    stopPlayback();
                    break;
                case "IMAGE_REMOTE_STOP":
                    stopAll();
                    break;
                default:
                    break;
            }
        }

        private void stopPlayback() {
            if (binder != null) {
                binder.stopMedia();
            } else {
                // Without a bound binder there is nothing to stop remotely, so the service itself
                // is stopped.
                stopSelf();
            }
        }

        private void togglePlayPause() {
            if (binder != null) {
                // The choice follows the local playing flag, not a fresh device query.
                if (playing) {
                    binder.pauseMedia();
                } else {
                    binder.resumeMedia();
                }
            }
        }

        private void stopAll() {
            if (binder != null) {
                // The pending slideshow run is removed first so it cannot cast another image after
                // the stop.
                if (binder.isSlideshowActive()) {
                    binder.stopSlideshow();
                }
                binder.stopMedia();
            }
        }
    }

    /**
     * Message codes: 1 position, 2 paused, 4 stopped, 5 playing,
     * 6 buffering, 9 finished, 10 launched.
     */
    public class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                // Code 1 moves the tracker to arg1, restarts polling when playing, and reports
                // arg1 to listeners.
                case 1:
                    if (binder != null) {
                        binder.seekTo(m.arg1);
                        if (playing) {
                            binder.pollPosition();
                        }
                    }
                    notifyPosition(m.arg1);
                    break;
                // Paused and buffering (code 6) freeze the tracker without resetting it.
                case 2:
                    notifyPaused();
                    updatePositionTracking(false);
                    break;
                // Stopped resets the tracker so a new cast starts from zero.
                case 4:
                    notifyStopped();
                    positionTracker.reset();
                    break;
                // Playing clears the item's enabled flag, which makes the next Finished message
                // count.
                case 5:
                    if (currentMedia != null) {
                        currentMedia.setEnabled(false);
                    }
                    notifyPlaying();
                    if (binder != null) {
                        binder.pollPosition();
                    }
                    break;
                case 6:
                    notifyBuffering();
                    updatePositionTracking(false);
                    break;
                case 9:
                    // An end event is ignored while the current item's enabled flag is set; only
                    // after a Playing message clears it does Finished mark the item done.
                    if (currentMedia != null && currentMedia.isEnabled()) {
                        return;
                    }
                    playing = false;
                    playState = PlayerState.FINISHED;
                    notifyFinished();
                    break;
                // Launch notifies listeners and starts polling the position.
                case 10:
                    notifyLaunched();
                    if (binder != null) {
                        binder.pollPosition();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from handleMediaEnd before the loop mode picks what plays next.
     */
    public interface MediaEndListener {
        void onMediaEnd();
    }

    /**
     * Receives the service's live device list after each discovery change.
     */
    public interface DeviceListListener {
        void onDevicesChanged(ArrayList<ConnectableDevice> devices);
    }
}
