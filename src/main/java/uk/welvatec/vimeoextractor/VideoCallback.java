package uk.welvatec.vimeoextractor;

/**
 * Callback to indicate the result of video parsing.
 */
public interface VideoCallback {

    /**
     * It will be called when the video parsing finished.
     *
     * @param videoInfo the {@link VideoInfo} object that contains all video info.
     */
    void onSuccess(VideoInfo videoInfo);

    /**
     * It will be called when there are some problem during video parsing.
     * See the error to understand the problem.
     *
     * @param t the reason why there's a problem.
     */
    void onError(Throwable t);
}
