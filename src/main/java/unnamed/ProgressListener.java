/*
 * Reports progress as a long value and, separately, that the work has completed.
 */
package unnamed;

public interface ProgressListener {
  void onProgress(long progress);
  void onComplete();
}
