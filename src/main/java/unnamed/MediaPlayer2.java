/*
 * Declares the playback operations and the listener types a player reports events through.
 * BaseMediaPlayer stores the listeners and calls them with the player as the first argument, while
 * the playback methods are left to implementations.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

public interface MediaPlayer2 {
    void pause();

    void stop();

    void release();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void prepareAsync();

    void prepare();
    int getAudioSessionId();

    int getBufferPercentage();

    int getSelectedTrack();

    TrackInfo[] getTrackInfo();

    void setVolume(float leftVolume, float rightVolume);

    void setAudioStreamType(int streamtype);

    void seekTo(long msec);

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setDataSource(Context context, Uri uri, Map<String, String> headers);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setDataSourcePath(String path);

    void setLooping(boolean looping);

    void start();

     interface StopListener {
        void onStop();

    }

    interface PreparedListener {
        void onPrepared(MediaPlayer2 mp);
    }

    /**
     * BufferingListener, SeekCompleteListener and TimedTextListener declare no methods.
     * BaseMediaPlayer therefore only stores them and has no notify call for them.
     */
    interface BufferingListener {
    }

    interface SeekCompleteListener {
    }

    interface CompletionListener {
        void onCompletion(MediaPlayer2 mp);
    }

    interface TimedTextListener {
    }

    interface VideoSizeListener {
        void onVideoSizeChanged(MediaPlayer2 mp, int width, int height, int sarNum, int sarDen);
    }

    interface ErrorListener {
        /**
         * BaseMediaPlayer.notifyError hands this return value back to the implementation. It also
         * returns false when no listener is set.
         */
        boolean onError(MediaPlayer2 mp, int what, int extra);
    }

    interface InfoListener {
        /**
         * Returned through BaseMediaPlayer.notifyInfo in the same way as onError.
         */
        boolean onInfo(MediaPlayer2 mp, int what, int extra);
    }

    void setOnBufferingListener(BufferingListener bufferingListener);

    /**
     * Unlike the other setters, this one takes a status flag. BaseMediaPlayer does not implement
     * it, so each subclass must.
     */
    void setOnCompletionListener(CompletionListener completionListener, boolean status);

    void setOnErrorListener(ErrorListener errorListener);

    void setOnInfoListener(InfoListener infoListener);

    void setOnPreparedListener(PreparedListener preparedListener);

    void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener);

    void setOnTimedTextListener(TimedTextListener timedTextListener);

    void setOnVideoSizeListener(VideoSizeListener videoSizeListener);

}
