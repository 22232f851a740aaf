// Stand-in for the casting SDK: the in-memory player of a stand-in TV (no such class in the SDK).
package com.renrator.cast.core.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renrator.cast.core.core.MediaInfo;
import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.capability.MediaPlayer;
import com.renrator.cast.core.service.capability.VolumeControl;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.core.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a stand-in TV does with what it is sent. It fetches nothing: it keeps the last media
 * (or image) it was given, a play state, a position that moves with the clock while playing,
 * and a volume from 0 to 1. Results go to the listeners on the main looper; null listeners are
 * accepted. Commands fail while the device is not connected.
 *
 * <p>For tests: {@link #getMedia()}, {@link #getPlayState()}, {@link #getCurrentPosition()},
 * {@link #getVolumeLevel()} read back what the TV holds, {@link #setDuration(long)} gives the
 * current media a length so that it can finish.
 */
public class TvPlayer implements MediaPlayer, MediaControl, VolumeControl {
    /** fastForward and rewind move the position by this fixed step (10 s). */
    private static final long SKIP_STEP_MS = 10000;

    private final ConnectableDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<PlayStateListener> playStateListeners = new LinkedHashSet<>();
    private final Set<VolumeListener> volumeListeners = new LinkedHashSet<>();
    private final Runnable finishCheck = this::checkFinished;

    private MediaInfo media;
    private boolean loop;
    private LaunchSession session;
    private PlayStateStatus state = PlayStateStatus.Idle;
    /** Position in ms as of positionTime (SystemClock.elapsedRealtime). */
    private long position;
    private long positionTime;
    /** Length of the current media in ms; -1 while unknown, which it is unless a test sets it. */
    private long duration = -1;
    /** The level the stand-in TV starts at. */
    private float volume = 0.5f;

    TvPlayer(ConnectableDevice device) {
        this.device = device;
    }

    // ---- MediaPlayer ----

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        launch(mediaInfo, shouldLoop, listener);
    }

    /** An image is kept like media: its URL, mime type and title; the state becomes Playing. */
    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        launch(mediaInfo, false, listener);
    }

    private void launch(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        if (!checkConnected(listener)) {
            return;
        }
        if (mediaInfo == null || mediaInfo.getUrl() == null) {
            fail(listener, "No media URL");
            return;
        }
        media = mediaInfo;
        loop = shouldLoop;
        duration = -1;
        session = new LaunchSession(this);
        setPosition(0);
        setState(PlayStateStatus.Playing);
        succeed(listener, new MediaLaunchObject(session, this));
    }

    // ---- MediaControl ----

    /** Resumes from the current position, or from the start once the media has finished. */
    @Override
    public void play(ResponseListener<Object> listener) {
        if (!checkMedia(listener)) {
            return;
        }
        if (state != PlayStateStatus.Playing) {
            setPosition(state == PlayStateStatus.Finished ? 0 : getCurrentPosition());
            setState(PlayStateStatus.Playing);
        }
        succeed(listener, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        if (!checkMedia(listener)) {
            return;
        }
        if (state == PlayStateStatus.Playing) {
            setPosition(getCurrentPosition());
            setState(PlayStateStatus.Paused);
        }
        succeed(listener, null);
    }

    /** Stops at position 0 (Idle); the media stays loaded, so play starts it again. */
    @Override
    public void stop(ResponseListener<Object> listener) {
        if (!checkConnected(listener)) {
            return;
        }
        stopMedia();
        succeed(listener, null);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        if (checkMedia(listener)) {
            seek(getCurrentPosition() - SKIP_STEP_MS, listener);
        }
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        if (checkMedia(listener)) {
            seek(getCurrentPosition() + SKIP_STEP_MS, listener);
        }
    }

    /** Moves to the position, kept within 0 and the duration when that is known. */
    @Override
    public void seek(long newPosition, ResponseListener<Object> listener) {
        if (!checkMedia(listener)) {
            return;
        }
        long p = Math.max(0, newPosition);
        if (duration >= 0) {
            p = Math.min(p, duration);
        }
        setPosition(p);
        scheduleFinishCheck();
        succeed(listener, null);
    }

    @Override
    public void getPosition(PositionListener listener) {
        if (!checkMedia(listener)) {
            return;
        }
        checkFinished();
        succeed(listener, getCurrentPosition());
    }

    /** The stand-in cannot know a media's length (it fetches nothing), so this fails until set. */
    @Override
    public void getDuration(DurationListener listener) {
        if (!checkMedia(listener)) {
            return;
        }
        if (duration < 0) {
            fail(listener, "Duration unknown");
        } else {
            succeed(listener, duration);
        }
    }

    /** Subscribing the same listener twice keeps one subscription. */
    @Override
    public void subscribePlayState(PlayStateListener listener) {
        if (listener != null) {
            playStateListeners.add(listener);
        }
    }

    // ---- VolumeControl ----

    @Override
    public void setVolume(float newVolume, ResponseListener<Object> listener) {
        if (!checkConnected(listener)) {
            return;
        }
        volume = Math.max(0f, Math.min(1f, newVolume));
        for (VolumeListener l : new ArrayList<>(volumeListeners)) {
            succeed(l, volume);
        }
        succeed(listener, null);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        if (checkConnected(listener)) {
            succeed(listener, volume);
        }
    }

    /** Subscribing the same listener twice keeps one subscription. */
    @Override
    public void subscribeVolume(VolumeListener listener) {
        if (listener != null) {
            volumeListeners.add(listener);
        }
    }

    // ---- read back and test hooks ----

    /** The last media or image this TV was sent, or null. */
    public MediaInfo getMedia() {
        return media;
    }

    public PlayStateStatus getPlayState() {
        return state;
    }

    /** Position in ms: moves with the clock while Playing, stops at the duration when known. */
    public long getCurrentPosition() {
        long p = position;
        if (state == PlayStateStatus.Playing) {
            p += SystemClock.elapsedRealtime() - positionTime;
        }
        if (duration > 0 && loop) {
            p %= duration;
        } else if (duration >= 0) {
            p = Math.min(p, duration);
        }
        return p;
    }

    public float getVolumeLevel() {
        return volume;
    }

    /** Gives the current media a length in ms (tests only: nothing else can tell the TV one). */
    public void setDuration(long durationMs) {
        setPosition(getCurrentPosition());
        duration = durationMs;
        scheduleFinishCheck();
    }

    // ---- used by LaunchSession and ConnectableDevice ----

    /** Closing the session of the media still loaded stops it; an older session changes nothing. */
    public void closeSession(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession == session) {
            session = null;
            stopMedia();
        }
        succeed(listener, null);
    }

    void dropSubscriptions() {
        playStateListeners.clear();
        volumeListeners.clear();
    }

    // ---- inner workings ----

    private void stopMedia() {
        setPosition(0);
        setState(PlayStateStatus.Idle);
    }

    private void setPosition(long p) {
        position = p;
        positionTime = SystemClock.elapsedRealtime();
    }

    private void setState(PlayStateStatus newState) {
        if (newState != state) {
            state = newState;
            for (PlayStateListener l : new ArrayList<>(playStateListeners)) {
                succeed(l, newState);
            }
        }
        scheduleFinishCheck();
    }

    /** Arms one check for the moment a playing media with a known length reaches its end. */
    private void scheduleFinishCheck() {
        mainHandler.removeCallbacks(finishCheck);
        if (state == PlayStateStatus.Playing && duration >= 0 && !loop) {
            mainHandler.postDelayed(finishCheck, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void checkFinished() {
        if (state == PlayStateStatus.Playing && duration >= 0 && !loop
                && getCurrentPosition() >= duration) {
            setPosition(duration);
            setState(PlayStateStatus.Finished);
        }
    }

    private boolean checkConnected(ResponseListener<Object> listener) {
        if (!device.isConnected()) {
            fail(listener, "Device is not connected");
            return false;
        }
        return true;
    }

    private boolean checkMedia(ResponseListener<Object> listener) {
        if (!checkConnected(listener)) {
            return false;
        }
        if (media == null) {
            fail(listener, "No media loaded");
            return false;
        }
        return true;
    }

    private void succeed(ResponseListener<Object> listener, Object value) {
        if (listener != null) {
            mainHandler.post(() -> listener.onSuccess(value));
        }
    }

    private void fail(ResponseListener<Object> listener, String message) {
        if (listener != null) {
            ServiceCommandError error = new ServiceCommandError(message);
            mainHandler.post(() -> listener.onError(error));
        }
    }
}
