// Stand-in for the YouTube extractor library: the extractor. No extraction is rebuilt: every
// extraction finds no streams and reports an empty result on the main looper.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Extracts the streams of a video page. Subclasses receive the result in
 * {@link #onExtractionComplete(SparseArray, VideoMeta)}: the streams by itag and the video
 * metadata.
 */
public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    /**
     * Starts the extraction for the page URL. The stand-in finds no streams and no metadata.
     */
    public void extract(String url, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(new SparseArray<YtFile>(), null);
            }
        });
    }

    /**
     * Called on the main thread with the streams found, keyed by itag, and the metadata (null
     * when none was read).
     */
    public abstract void onExtractionComplete(SparseArray<YtFile> files, VideoMeta meta);
}
