// Stand-in for the YouTube extractor library: the extractor (obfuscated name kept). No extraction
// is rebuilt: every extraction finds no streams and reports an empty result on the main looper.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Extracts the streams of a video page. Subclasses receive the result in
 * {@link #a(SparseArray, b)}: the streams by itag and the video metadata.
 */
public abstract class c {

    public c(Context context) {
    }

    /**
     * Starts the extraction for the page URL. The stand-in finds no streams and no metadata.
     */
    public void a(String url, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a(new SparseArray<d>(), null);
            }
        });
    }

    /**
     * Called on the main thread with the streams found, keyed by itag, and the metadata (null
     * when none was read).
     */
    public abstract void a(SparseArray<d> files, b meta);
}
