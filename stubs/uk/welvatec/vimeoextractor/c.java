// Stand-in for the Vimeo extractor library: the extractor (obfuscated name kept). It fetches the
// player config JSON of the video the URL names and reads it into a VideoInfo.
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
public class c {
    private static c instance;

    /** The shared extractor. */
    public static c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * Extracts the video of the URL; the referer, when not null, is sent with the request.
     */
    public void b(final String url, final String referer, final a listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                try {
                    VideoUrl videoUrl = new VideoUrl(url);
                    if (!videoUrl.isValidId()) {
                        throw new IllegalArgumentException("No video id in " + url);
                    }
                    json = fetch("https://player.vimeo.com/video/" + videoUrl.getVideoId() + "/config", referer);
                } catch (Exception e) {
                    listener.a(e);
                    return;
                }
                listener.a(new f(json));
            }
        }).start();
    }

    private static String fetch(String configUrl, String referer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
        try {
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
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
