/*
 * Polls a MediaControl once a second on the main looper and forwards results to one
 * PositionListener: the position on every tick, the duration only until a value is found. The
 * duration comes from the current MediaItem when it holds a value other than -1; otherwise it
 * comes from an asynchronous query to the control. startUpdate begins or restarts the loop and
 * stopUpdate ends it. release also drops the listener and control, so late results go nowhere.
 */
package com.renrator.cast.xcast.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrator.cast.core.service.capability.MediaControl;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.player.MediaItem;
import com.renrator.cast.xcast.player.MediaPlayerManager;

public class PositionUpdater {

    private MediaControl control;

    private Handler handler;

    private PositionListener listener;

    /**
     * True once a duration has been delivered; it stops further duration queries until
     * resetDurationKnown is called.
     */
    private boolean durationKnown;

    private Runnable updateTask;

    public PositionUpdater(MediaControl control) {
        setControl(control);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    private void setControl(MediaControl control) {
        this.control = control;
    }

    private boolean hasControl() {
        return control != null;
    }

    public void startUpdate() {
        if (handler == null) {
            return;
        }
        // Clearing first means repeated startUpdate calls keep a single loop. An existing task is
        // reused, and it runs at once rather than after a second.
        handler.removeCallbacksAndMessages(null);
        if (updateTask == null) {
            updateTask = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacksAndMessages(null);
                    queryPosition();
                    // Duration is queried only until a value is known. resetDurationKnown() makes
                    // the next tick query it again.
                    if (!durationKnown) {
                        queryDuration();
                    }
                    handler.postDelayed(this, 1000);
                }
            };
        }

        handler.post(updateTask);
        Log.i("jfowojfoef", "startUpdate: ");
    }

    private void queryPosition() {
        if (hasControl()) {
            control.getPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Object object) {
                    handleValue((Long) object);
                }

                public void handleValue(Long position) {
                    notifyPosition(position);
                }

                // A failed query leaves durationKnown unchanged and skips this tick.
                @Override
                public void onError(ServiceCommandError error) {
                    //position不设置为false
                }
            });
        }
    }

    private void queryDuration() {
        MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
        // A known item duration needs no round trip. Example: getDuration() returning 240000 sets
        // durationKnown and reports 240000, while -1 or no current media falls through to asking
        // the control.
        if (media != null && media.getDuration() != -1) {
            durationKnown = true;
            notifyDuration(media.getDuration());
        } else {
            if (hasControl()) {
                control.getDuration(new MediaControl.DurationListener() {
                    @Override
                    public void onSuccess(Object object) {
                        handleValue((Long) object);
                    }

                    public void handleValue(Long duration) {
                        // A zero or negative reply is ignored and leaves durationKnown false, so
                        // the next tick asks again. The flag is set in this callback, so ticks
                        // that run before a reply arrives send further queries.
                        if (duration > 0) {
                            durationKnown = true;
                            notifyDuration(duration);
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
        }
    }

    private void notifyDuration(long duration) {
        if (listener != null) {
            listener.onDuration(duration);
        }
    }

    private void notifyPosition(long position) {
        if (listener != null) {
            listener.onPosition(position);
        }
    }

    public void stopUpdate() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Dropping the task makes the next startUpdate build a fresh one.
            this.updateTask = null;
        }
        Log.i("jfowojfoef", "stopUpdate: ");
    }

    public void resetDurationKnown() {
        durationKnown = false;
    }

    public void release() {
        // Ticks stop before the fields are cleared. Results already in flight still reach
        // notifyPosition or notifyDuration, which drop them because the listener is null.
        stopUpdate();
        listener = null;
        this.control = null;
        Log.i("jfowojfoef", "release: ");
    }
}
