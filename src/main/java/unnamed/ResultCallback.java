package unnamed;

/**
 * Receives the result of a background task, such as the path of a resolved playlist.
 */
public interface ResultCallback<T> {
    /**
     * T is the task's result type, for example String for a playlist path.
     */
    void onResult(T result);
}
