/*
 * fetch drops non-http(s) URLs, then runs a HEAD request on a shared pool. findMediaUrl returns
 * the final address after redirects when the content type is media. The result is posted to the
 * main thread through one shared handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks at a resource a page loads: asks its server for the headers (following redirects) and,
 * when the resource is audio, video or an HLS playlist, reports the URL it finally comes from.
 * Reports arrive on the main thread; other resources and failed requests report nothing.
 */
public class ResourceFetcher {
    /**
     * The pool is static, so at most four checks run at once across all instances, and further
     * ones wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void fetch(final String url, final ResourceCallback callback) {
        // Any other scheme returns without a callback, before a pool thread is used.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String mediaUrl = findMediaUrl(url);
                if (mediaUrl == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetched(mediaUrl);
                    }
                });
            }
        });
    }

    private static String findMediaUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Integer division accepts any 2xx status: 206 / 100 is 2, while 304 gives 3 and is
            // dropped.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            String type = connection.getContentType();
            if (type == null) {
                return null;
            }
            type = type.toLowerCase(Locale.US);
            // The type was lower-cased with the US locale, so case does not matter; "mpegurl" also
            // matches application/x-mpegurl and application/vnd.apple.mpegurl playlists.
            if (type.startsWith("video/") || type.startsWith("audio/") || type.contains("mpegurl")) {
                // getURL gives the address reached after redirects were followed, not the one
                // passed in.
                return connection.getURL().toString();
            }
            return null;
        } catch (IOException | RuntimeException e) {
            // Runtime errors are caught along with network errors, so the task ends quietly with
            // no report.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResourceCallback {
        void onFetched(String url);
    }
}
