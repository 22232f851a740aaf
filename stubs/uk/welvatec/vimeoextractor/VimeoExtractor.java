// Stand-in for the Vimeo extractor library: the extractor. It fetches the player config JSON of
// the video the URL names and reads it into the tree's VideoInfo.
package uk.welvatec.vimeoextractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Extracts videos by fetching https://player.vimeo.com/video/ID/config, where ID is the last
 * path segment of the given URL. Each extraction runs on its own thread and reports there.
 */
public class VimeoExtractor {
    private static VimeoExtractor instance;

    /** The shared extractor. */
    public static VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * Extracts the video of the URL. The app passes no referer, so none is sent.
     */
    public void fetchVideoWithURL(final String url, final String referer, final VideoCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoInfo info;
                try {
                    VideoUrl videoUrl = new VideoUrl(url);
                    if (!videoUrl.isValidId()) {
                        throw new IllegalArgumentException("No video id in " + url);
                    }
                    info = new VideoInfo(fetch("https://player.vimeo.com/video/" + videoUrl.getVideoId() + "/config"));
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                listener.onSuccess(info);
            }
        }).start();
    }

    private static String fetch(String configUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + configUrl);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
