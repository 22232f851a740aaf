/*
 * Keeps one listener per player event for MediaPlayer2 implementations and gives subclasses notify
 * methods that call a listener only when one is set. Callers register listeners through the final
 * setters. The subclass calls the matching notify method for each event it detects, and the
 * listener receives this player as its first argument.
 */
package unnamed;

public abstract class BaseMediaPlayer implements MediaPlayer2 {
    private CompletionListener completionListener;
    private BufferingListener bufferingListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private PreparedListener preparedListener;
    private SeekCompleteListener seekCompleteListener;
    private TimedTextListener timedTextListener;
    private VideoSizeListener videoSizeListener;

    @Override
    public final void setOnPreparedListener(PreparedListener preparedListener) {
        // Replaces any earlier listener. Passing null turns the event off, since each notify
        // method checks for null before calling.
        this.preparedListener = preparedListener;
    }

    @Override
    public final void setOnBufferingListener(BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    @Override
    public final void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public final void setOnVideoSizeListener(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public final void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void setOnInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public final void setOnTimedTextListener(TimedTextListener timedTextListener) {
        this.timedTextListener = timedTextListener;
    }

    protected final void notifyPrepared() {
        if (this.preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected void notifyCompletion() {
        if (this.completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (this.videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * Returns false when no error listener is set, so the subclass can treat the error as
     * unhandled. Otherwise it returns whatever the listener returns.
     */
    protected final boolean notifyError(int what, int extra) {
        return this.errorListener != null && errorListener.onError(this, what, extra);
    }

    /**
     * Follows the same rule as notifyError: the result is true only when a listener is set and it
     * reports the info as handled.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return this.infoListener != null && infoListener.onInfo(this, what, extra);
    }
}
