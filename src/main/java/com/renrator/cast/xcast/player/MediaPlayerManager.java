/*
 * Singleton that holds the one selected cast device and drives playback on it. setDevice takes the
 * device's media player and volume control, and play turns the current MediaItem into a MediaInfo
 * and launches it. LaunchHandler then stores the returned media control and session, subscribes to
 * play-state reports and builds a position tracker. State changes go through setState to the
 * PlayerStateDispatcher, and volume reports go to the VolumeNotifier. The tracker feeds
 * watchPosition, which stop saves as progress. play expects setDevice and setMedia to have been
 * called, and transport calls do nothing until a launch has succeeded.
 */
package com.renrator.cast.xcast.player;

import android.util.Log;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.core.service.capability.VolumeControl;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.core.service.sessions.LaunchSession;
import com.renrator.cast.xcast.service.PositionListener;
import com.renrator.cast.xcast.service.PositionUpdater;

import java.util.List;

import unnamed.ImageMedia;
import unnamed.PlaylistQueue;
import unnamed.ProgressStore;

public class MediaPlayerManager implements PositionListener{
    private static final String TAG = "m";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the device, the state and the watch position.
     */
    private static MediaPlayerManager instance =new MediaPlayerManager();
    public static MediaPlayerManager getInstance() {
        return instance;
    }
    /**
     * Stays null until a launch succeeds, since only setMediaControl assigns the field.
     */
    public MediaControl getMediaControl(){
        return mediaControl;
    }
    private ConnectableDevice device;
    private MediaPlayer mediaPlayer;
    private MediaControl mediaControl;
    private VolumeControl volumeControl;
    private int volumeLevelPercent;
    private float volume;
    private MediaItem currentMedia;
    private MediaItem previousMedia;
    /**
     * Starts at IDLE, so the first PLAYING, PAUSED, BUFFERING or FINISHED state set reaches
     * listeners.
     */
    private PlayerState state=PlayerState.IDLE;
    private LoopModeController loopController=new LoopModeController();
    private PlayerStateDispatcher stateDispatcher=new PlayerStateDispatcher();
    private VolumeNotifier volumeNotifier=new VolumeNotifier();
    private StreamServer streamServer=new StreamServer();
    /**
     * Replaced by createPlaylist and cleared by clearPlaylist; both release the previous playlist
     * first.
     */
    private Playlist playlist;
    private MediaPlayerManager() {

    }

    public void addListener(PlayerListener listener){
        stateDispatcher.addListener(listener);
    }
    public void removeListener(PlayerListener listener){
        stateDispatcher.removeListener(listener);
    }
    public void addVolumeListener(VolumeListener listener){
        volumeNotifier.addListener(listener);
    }
    public void removeVolumeListener(VolumeListener listener){
        volumeNotifier.removeListener(listener);
    }
    public void setDevice(ConnectableDevice selectedDevice) {
        this.device = selectedDevice;
        // A null device only clears the reference; isConnected then reports false because it
        // checks the device first.
        if (device == null) {
            return;
        }
        // media player
        mediaPlayer = device.getCapability(MediaPlayer.class);

        // volume control
        setVolumeControl(device.getCapability(VolumeControl.class));

        // media control
        MediaControl mediaControl = device.getCapability(MediaControl.class);
        // This is a local lookup that shadows the field. It only stops whatever the newly chosen
        // device is playing, and the field is set after a launch instead.
        if (mediaControl != null) {
            mediaControl.stop(null);
        }
    }
    /**
     * Last position from the tracker. It is reset to zero by play and by a successful save, and
     * BackgroundPlayerListener reads it to decide on auto-play.
     */
    private long watchPosition;
    public long getWatchPosition() {
        return watchPosition;
    }

    public StreamServer getStreamServer() {
        return streamServer;
    }

    private void setVolumeControl(VolumeControl volumeControl) {
        this.volumeControl = volumeControl;
        if(hasVolumeControl()) {
            // Subscribes once per control; each report updates the cached volume and reaches
            // volume listeners, while errors are only logged.
            VolumeControl.VolumeListener volumehandler = new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(Object object) {
                    applyVolume((Float) object);

                }

                @Override
                public void onError(ServiceCommandError error) {
                    Log.d(TAG, "onError: " + error.getMessage());
                }
            };
            volumeControl.subscribeVolume(volumehandler);
        }
    }
    private void applyVolume(float volume){
        this.volume = volume;
        // Keeps a whole-percent copy for getVolumeLevel; for example, 0.25 becomes 25, and the
        // cast truncates rather than rounds.
        volumeLevelPercent = (int) (volume * 100);
        notifyVolume(volume);
    }
    private void notifyVolume(float volume) {
        volumeNotifier.notifyListeners(volume);
    }
    public int getVolumeLevel() {
        return volumeLevelPercent;
    }

    /**
     * Called from LaunchHandler after each successful launch. The play-state subscription feeds
     * updateState, so device reports reach PlayerListeners through setState.
     */
    private void setMediaControl(MediaControl mControl) {
        this.mediaControl = mControl;
        if(hasMediaControl()) {
            //Initializing listener
            MediaControl.PlayStateListener playStateHandler = new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(Object object) {
                    handlePlayState((MediaControl.PlayStateStatus) object);
                }

                public void handlePlayState(MediaControl.PlayStateStatus status) {
                    updateState(status);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Log.d(TAG, "onError: " + error.getMessage());
                }
            };
            // subscribe!
            mediaControl.subscribePlayState(playStateHandler);
        }

        // Runs whether or not a subscription was made, because createMediaTracker checks for media
        // control itself.
        createMediaTracker();
    }

    private PositionUpdater mediaControlTracker;

    private void createMediaTracker() {
        // A tracker is created only with a connected device and media control; otherwise the
        // previous tracker is kept. The previous one is stopped first, or it would keep polling.
        if (hasMediaControl()) {
            stopTracking();
            mediaControlTracker = new PositionUpdater(this.mediaControl);
        }
    }
    /**
     * Does nothing before the first tracker exists; otherwise it attaches this manager so
     * onPosition starts receiving positions. BackgroundPlayerListener calls it on play.
     */
    public void startTracking() {
        if (this.mediaControlTracker != null) {
            mediaControlTracker.setListener(this);
            mediaControlTracker.startUpdate();
        }
    }

    public void stopTracking() {
        // The listener is detached before updates stop, so no position lands in watchPosition
        // after tracking ends.
        if (this.mediaControlTracker != null) {
            mediaControlTracker.setListener(null);//detach:
            mediaControlTracker.stopUpdate();
        }
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Any status not listed becomes UNKNOWN, which the dispatcher drops.
     */
    private void updateState(MediaControl.PlayStateStatus status) {
        switch (status) {
            case Idle:
                setState(PlayerState.IDLE);
                break;
            case Playing:
                setState(PlayerState.PLAYING);
                break;
            case Paused:
                setState(PlayerState.PAUSED);
                break;
            case Buffering:
                setState(PlayerState.BUFFERING);
                break;
            case Finished:
                setState(PlayerState.FINISHED);
                break;
            default:
                setState(PlayerState.UNKNOWN);
                break;
        }
    }

    private void notifyStateChanged(){
        stateDispatcher.dispatch(state);
    }

    /**
     * Listeners hear only real changes: PLAYING set twice in a row dispatches once, so a repeated
     * report does not restart tracking.
     */
    public void setState(PlayerState state) {
        PlayerState olds=this.state;
        this.state = state;
        if(this.state!=olds){
            notifyStateChanged();
        }
    }
    //loopmodecontroller-facade methods:
    public LoopModeController.LoopMode getLoopMode(){
        // AutoPlayer reads this mode to choose the next item.
        return loopController.getMode();
    }
    public void setLoopIndex(int index){
        // Indices 0, 1 and 2 select LOOP_ONE, LOOP_ALL and SHUFFLE, which matches the loop_index
        // value that PlaybackQueueDialog saves; other values are ignored.
        loopController.setModeIndex(index);
    }
    public void toggleLoopMode(){
        loopController.nextMode();
    }
    public void addLoopModeListener(LoopModeController.ModeChangeListener listener){
        loopController.addListener(listener);
    }
    public void removeLoopModeListener(LoopModeController.ModeChangeListener listener){
        loopController.removeListener(listener);
    }
    //shortcuts
    public  boolean hasVolumeControl() {
        // Checks only for the capability, not for a connection.
        return this.volumeControl != null;
    }
    public boolean hasMediaControl() {
        // Also requires a live connection, so a control left from an earlier launch is not used
        // once the device is gone.
        return isConnected() && this.mediaControl != null;
    }
    public  boolean isConnected(){
        // All three must hold; a device without the MediaPlayer capability counts as not
        // connected.
        return device!=null&&device.isConnected()&&mediaPlayer!=null;
    }
    public String getConnectedServiceNames(){
        return device==null?null:device.getConnectedServiceNames();
    }
    public boolean isPlaying(){
        return this.state==PlayerState.PLAYING;
    }
    public String getDeviceName(){
        return device==null ? "" : device.getFriendlyName();
    }
    public boolean isRoku(){
        String names=getConnectedServiceNames();
        // These service checks are substring matches on the connected service names; with no
        // device the names are null and every check is false.
        return names!=null&&names.contains("Roku");
    }
    public boolean isAirPlay() {
        String names=getConnectedServiceNames();
        return names!=null&&names.contains("AirPlay");
    }
    public boolean isDlna() {
        String names=getConnectedServiceNames();
        return names!=null&&names.contains("DLNA");
    }
    public boolean isWebOsTv() {
        String names=getConnectedServiceNames();
        return names!=null&&names.contains("webOS TV");
    }

    public boolean isNetcastTv() {
        String names = getConnectedServiceNames();
        return names!=null&&names.contains("Netcast TV");
    }

    public boolean isChromecast() {
        String names=getConnectedServiceNames();
        return names!=null&&names.contains("Chromecast");
    }

    public boolean isFireTv() {
        String names=getConnectedServiceNames();
        return names!=null&&names.contains("FireTV");
    }

    //session
    private LaunchSession launchSession;

    /**
     * Set by LaunchHandler after a successful launch, and closed or dropped by closeSession before
     * the next play.
     */
    public void setLaunchSession(LaunchSession launchSession) {
        this.launchSession = launchSession;

    }
    public void closeSession(){
        // Only FireTV, webOS and DLNA sessions are closed on the device; for every other service
        // the session is just dropped. Either way the field is cleared, so a second call does
        // nothing.
        if(launchSession!=null){
            if(isFireTv()||isWebOsTv()||isDlna()){
                launchSession.close(null);
            }
            launchSession=null;
        }
    }

    public void play(PlayCallback callback){
        // Reset before anything else, so a position from the previous item can neither trigger
        // auto-play nor be saved under the new one. When not connected nothing else happens and
        // the callback is never called.
        watchPosition=0;
        if(isConnected()){

            closeSession();

            if(isImageMedia()){
                // createMediaInfo reads currentMedia; when that is a MediaItemProxy, reading its
                // URL registers it with StreamProxy at this point.
                mediaPlayer.displayImage(new MediaInfoFactory().createMediaInfo(currentMedia), new LaunchHandler(this,callback));
            }else {
                mediaPlayer.playMedia(new MediaInfoFactory().createMediaInfo(currentMedia), false, new LaunchHandler(this,callback));
            }
        }
    }

    private boolean isImageMedia() {
        // Media type 3 is an image (ImageMedia), also when it is wrapped in a MediaItemProxy.
        return currentMedia instanceof ImageMedia || (currentMedia != null && currentMedia.getMediaType() == 3);
    }

    public void resume(ResponseListener listener) {
        if(hasMediaControl()) {
            mediaControl.play(listener);
        }
    }



    public void stop(ResponseListener listener) {
        if(hasMediaControl()) {
            mediaControl.stop(listener);
        }
        // The save runs even without media control, so the last tracked position is kept for the
        // current item.
        saveWatchPosition();
    }

    private void saveWatchPosition() {
        MediaItem media=getCurrentMedia();
        long position=watchPosition ;
        // For example, a watch position of 42000 on an item with an id is saved and reset to 0, so
        // a second stop finds 0 and saves nothing.
        if(position>0&&media!=null&&media.getId()!=null){
            new ProgressStore().saveProgress(media.getId(),position);
            watchPosition =0;//avoid double saving!
        }
    }

    public void setWatchPosition(long watchPosition) {
        // Zero is ignored, so this setter can never clear the position; play and saveWatchPosition
        // reset the field directly.
        if(watchPosition==0){
            return;
        }
        this.watchPosition = watchPosition;
    }

    public void pause(ResponseListener listener) {
        if(hasMediaControl()) {
            mediaControl.pause(listener);
        }
    }


    public void seek(long pos, ResponseListener listener) {
        if(hasMediaControl()) {
            mediaControl.seek(pos,listener);
        }
    }

    public void skipForward(final long delta, final ResponseListener listener) {
        // Roku, webOS, AirPlay and Netcast use the device's fast-forward, and delta is unused.
        // Others read the position and seek relative to it: position 30000 with delta 10000 seeks
        // to 40000. A position error is dropped, so no seek happens.
        if(isRoku()||isWebOsTv()||isAirPlay()||isNetcastTv()){
            fastForward(listener);
        }else {
            requestPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Object object) {
                            handlePosition((Long) object);
                        }

                        public void handlePosition(Long position) {
                            seek(position + delta, listener);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    }
            );
        }
    }

    public void fastForward(ResponseListener listener) {
        if(hasMediaControl()) {
            mediaControl.fastForward(listener);
        }
    }
    public void rewind(ResponseListener listener) {
        if(hasMediaControl()) {
            this.mediaControl.rewind(listener);
        }
    }

    public void skipBackward(long delta, ResponseListener listener) {
        // Mirrors skipForward with rewind; on the seek path, position 30000 with delta 10000 seeks
        // to 20000.
        if(isRoku()||isWebOsTv()||isAirPlay()||isNetcastTv()){
            rewind(listener);
        }else {
            requestPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Object object) {
                            handlePosition((Long) object);
                        }

                        public void handlePosition(Long position) {
                            seek(position - delta, listener);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    }
            );
        }
    }

    public void requestPosition( final MediaControl.PositionListener listener) {
        // Without media control the listener is never called.
        if(hasMediaControl()) {
            mediaControl.getPosition(listener);
        }
    }

    public void requestVolume(final VolumeControl.VolumeListener volListener) {
        if(hasVolumeControl()) {
            volumeControl.getVolume(volListener);
        }
    }

    public void setVolume(int percent, final ResponseListener responseListener) {
        // Converts a percent to the fraction the control takes; for example, 50 becomes 0.5.
        // Without volume control the listener gets an error instead, so it must not be null then.
        if(hasVolumeControl()) {
            volumeControl.setVolume(percent * 1.0f / 100, responseListener);
        }else{
            responseListener.onError(new ServiceCommandError("Not supported!"));
        }
    }

    public void setMedia(MediaItem currentMedia) {
        // Keeps the replaced item as the previous media and moves the queue's selection to the new
        // item's id; null clears the current media without touching the queue.
        previousMedia=this.currentMedia;
        this.currentMedia = currentMedia;
        if(currentMedia!=null){
            PlaylistQueue.getInstance().selectById(currentMedia.getId());
        }
    }
     public MediaItem getPreviousMedia() {
        return previousMedia;
    }
    public MediaItem getCurrentMedia() {
        return currentMedia;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    /**
     * Duration reports are not used; only positions are kept.
     */
    @Override
    public void onDuration(long duration) {

    }

    @Override
    public void onPosition(final long position) {
        // The position is the watched position. Zero is ignored.
        if(position==0){
            return;
        }
        watchPosition =position;


    }
    /**
     * Static, so it holds the manager explicitly; play creates a new one for each launch.
     */
    private static class LaunchHandler implements MediaPlayer.LaunchListener {
        /**
         * Held strongly: the callers pass a new anonymous callback that nothing else holds, so a
         * weak reference let it be collected before the launch answered.
         */
        private PlayCallback callback;

        @Override
        public void onSuccess(Object object) {
            handleLaunch((MediaPlayer.MediaLaunchObject) object);
        }

        private MediaPlayerManager manager;

        public LaunchHandler(MediaPlayerManager manager, PlayCallback callback) {

            this.manager = manager;
            this.callback = callback;
        }

        /**
         * Order matters: the media control and tracker are set before the callback runs.
         * AutoPlayer's callback sets PLAYING, whose onPlay handler starts tracking and needs the
         * tracker to exist.
         */
        public void handleLaunch(MediaPlayer.MediaLaunchObject launchObject) {
            manager.setMediaControl(launchObject.mediaControl);
            manager.setLaunchSession(launchObject.launchSession);
            if (callback != null) {
                callback.onSuccess();
            }
        }

        /**
         * The callback is told first, then the error is logged with its code.
         */
        @Override
        public void onError(ServiceCommandError error) {
            if (callback != null) {
                callback.onError(error);
            }
            Log.i(TAG, "onError: " + error.getMessage()+"    code: " + error.getCode());
        }
    }
    /**
     * The previous playlist is released before it is replaced, so only one is live at a time.
     */
    public Playlist createPlaylist(List<unnamed.MediaItem> list) {
        if(playlist!=null){
            playlist.release();
        }
        this.playlist= new Playlist(list);
        return playlist;
    }
    public Playlist getPlaylist() {
        return playlist;
    }
    public void clearPlaylist(){
        if(playlist!=null){
            playlist.release();
            playlist=null;
        }
    }
}
