/*
 * Turns a direct media link into WebMediaItem entries, choosing a MIME type from the file
 * extension. For HLS playlists it fetches the playlist on a background thread to list its variant
 * streams. Items collect in one shared list across calls until clear() runs, and every report to
 * the SearchCallback passes that whole list. isDuplicate guards both the direct path and the
 * playlist thread against adding a URL twice. The referer becomes the name of every item, so
 * setReferer must be called before onResolved.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.renrator.cast.xcast.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class DirectUrlParser implements ResolveCallback {
    private static String TAG = "afa";
    /**
     * Shared between the caller's thread and the playlist thread. It is a Vector, so single adds
     * and reads are synchronized.
     */
    private Vector<WebMediaItem> videos = new Vector<>();
    private String referer;

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public void onResolved(String playUrl, final SearchCallback callback) {
        // Only an empty or null URL is reported as FAIL here. A non-media or already-listed URL
        // returns without any callback.
        if (TextUtils.isEmpty(playUrl)) {
            if (callback != null) {
                callback.onResult(SearchCallback.SearchStatus.FAIL, null);
            }
            return;
        }
        if (!isMediaUrl(playUrl) || isDuplicate(playUrl)) {
            return;
        }
        // The extension checks are independent ifs, not else-if. A URL matching two patterns, such
        // as "a.mp4?f=b.flv", therefore yields two items.
        if (playUrl.endsWith(".mp4") || playUrl.contains(".mp4?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("video/mp4");
            videos.add(videoItem);
            Log.i(TAG, "parse: mp4===" + playUrl);
        }

        if (playUrl.endsWith(".flv") || playUrl.contains(".flv?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("video/flv");
            videos.add(videoItem);
            Log.i(TAG, "parse: flv===" + playUrl);
        }

        if (playUrl.endsWith(".3gp") || playUrl.contains(".3gp?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("video/3gp");
            videos.add(videoItem);
            Log.i(TAG, "parse: 3gp===" + playUrl);
        }

        if (playUrl.endsWith(".webm") || playUrl.contains(".webm?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("video/webm");
            videos.add(videoItem);
            Log.i(TAG, "parse: webm===" + playUrl);
        }

        // The playlist is fetched asynchronously, so nothing is added to the list here. The report
        // below still runs at once, giving FAIL when the list is empty, and parseHls reports again
        // when it finishes.
        if (playUrl.endsWith(".m3u8") || playUrl.contains(".m3u8?")) {
            parseHls(playUrl, callback);
            Log.i(TAG, "parse: webm===" + playUrl);
        }

        if (playUrl.endsWith(".mp3") || playUrl.contains(".mp3?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("audio/mpeg");
            videos.add(videoItem);
        }

        if (playUrl.endsWith(".ogg") || playUrl.contains(".ogg?")) {
            WebMediaItem videoItem = new WebMediaItem();
            videoItem.setName(referer);
            videoItem.setUrl(playUrl);
            videoItem.setMime("audio/ogg");
            videos.add(videoItem);
        }
        Log.i("webcommonparse--", playUrl);
        // Reports the accumulated list, so items from earlier calls count: an .m3u8 call still
        // reports SUCCESS at once if earlier calls left items.
        if (videos.size() > 0) {
            if (callback != null) {
                callback.onResult(SearchCallback.SearchStatus.SUCCESS, videos);
            }
        } else {
            if (callback != null)
                callback.onResult(SearchCallback.SearchStatus.FAIL, null);
        }
    }

    /**
     * Compares exact strings, so the same media with a different query string counts as new. The
     * method is synchronized on this parser.
     */
    private synchronized boolean isDuplicate(String url) {
        if (url != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i) != null && videos.get(i).getUrl().equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the playlist line by line on a new thread. A line holding ".ts" marks a media
     * playlist: the playlist URL itself becomes one item and reading stops. Otherwise each variant
     * entry becomes an item whose URL is made absolute. Caught opening or reading errors are only
     * printed, and the list is then still reported as SUCCESS, even when empty.
     */
    private void parseHls(final String url, final SearchCallback callback) {
        Thread parseTask = new Thread(new Runnable() {
            @Override
            public void run() {
                URL Url = null;
                InputStream inputStream = null;
                try {
                    Url = new URL(url);
                    inputStream = Url.openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                BufferedReader br = null;
                // A failed open leaves inputStream null, so parsing is skipped and the report
                // below carries only items already in the list.
                if (inputStream != null) {
                    try {
                        br = new BufferedReader(new InputStreamReader(inputStream));
                        String line = br.readLine();
                        while (line != null) {
                            // Only URI lines and tag lines carrying RESOLUTION= are examined.
                            // Other tags, such as #EXTM3U, are skipped.
                            if (!line.startsWith("#") || line.contains("RESOLUTION=")) {
                                if (line.contains(".ts")) {
                                    // Checks the playlist URL itself, since that is the item
                                    // added.
                                    if (!isDuplicate(url)) {
                                        WebMediaItem videoItem = new WebMediaItem();
                                        videoItem.setName(referer);
                                        videoItem.setResolution(MediaTitleHelper.getBaseName(url));
                                        videoItem.setUrl(url);
                                        videoItem.setMime("application/x-mpegurl");
                                        videos.add(videoItem);
                                    }
                                    break;
                                } else if (line.contains(".m3u8") || line.contains("RESOLUTION=")) {
                                    String resolution = null;
                                    // Splits the attribute list on commas and keeps the text after
                                    // RESOLUTION=. For example,
                                    // "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360"
                                    // gives "640x360". With no such attribute, resolution stays
                                    // null.
                                    if (line.contains("RESOLUTION=")) {
                                        String[] array = line.split(",");
                                        if (array != null && array.length > 0) {
                                            for (int index = 0; index < array.length; index++) {
                                                String item = array[index];
                                                if (item.contains("RESOLUTION=")) {
                                                    resolution = item.substring("RESOLUTION=".length());
                                                }
                                            }
                                        }
                                    }
                                    // After a RESOLUTION tag the variant URI follows on the next
                                    // line; that line is consumed here and the loop then reads
                                    // past it. A URI line is itself the variant.
                                    if (line.startsWith("#")) {
                                        line = br.readLine();
                                        // continue re-tests the while condition, which ends the
                                        // loop because line is null.
                                        if (line == null)
                                            continue;
                                    }
                                    // A relative URI is prefixed with
                                    // MediaTitleHelper.getBaseUrl(url). A line already starting
                                    // with http is kept as is.
                                    if (!line.startsWith("http"))
                                        line = MediaTitleHelper.getBaseUrl(url) + line;
                                    if (line.startsWith("http") && !isDuplicate(line)) {
                                        WebMediaItem videoItem = new WebMediaItem();
                                        videoItem.setName(referer);
                                        videoItem.setMime("application/x-mpegurl");
                                        videoItem.setUrl(line);
                                        // Without a RESOLUTION attribute, the item is labelled
                                        // with getBaseName of its own URL.
                                        if (resolution == null) {
                                            videoItem.setResolution(MediaTitleHelper.getBaseName(line));
                                        } else {
                                            videoItem.setResolution(resolution);
                                        }
                                        videos.add(videoItem);
                                    }
                                }
                            }
                            line = br.readLine();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The report is handed to MyApplication.runOnMain rather than called on this
                // worker thread. It passes the shared list itself, which later calls can still
                // change.
                MyApplication.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(SearchCallback.SearchStatus.SUCCESS, videos);
                        }
                    }
                });
            }
        });
        parseTask.start();
    }

    /**
     * Empties the shared list so later calls start from nothing. Without it, isDuplicate would
     * skip URLs seen before and every report would repeat old items.
     */
    public void clear() {
        if (videos != null) {
            videos.clear();
        }
    }

    /**
     * A URL qualifies when one of the extensions ends it or is directly followed by '?'. For
     * example, "v/clip.mp4?t=1" matches, but "v/clip.mp4#t" and "v/clip.MP4" do not.
     */
    private boolean isMediaUrl(String playUrl) {
        if (!TextUtils.isEmpty(playUrl)) {
            return playUrl.endsWith(".mp4") || playUrl.contains(".mp4?")
                    || playUrl.endsWith(".flv") || playUrl.contains(".flv?")
                    || playUrl.endsWith(".3gp") || playUrl.contains(".3gp?")
                    || playUrl.endsWith(".webm") || playUrl.contains(".webm?")
                    || playUrl.endsWith(".m3u8") || playUrl.contains(".m3u8?")
                    || playUrl.endsWith(".mp3") || playUrl.contains(".mp3?")
                    || playUrl.endsWith(".ogg") || playUrl.contains(".ogg?");
        }
        return false;
    }
}
