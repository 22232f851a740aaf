package com.renrator.cast.xcast.player;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.renrator.cast.xcast.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's HTTP server on port 8895 that hands media to the TV: each URL path is registered with
 * the local file or the remote URL it stands for (or with a source that makes the file, such as a
 * thumbnail). Local files (also file:// and content:// URIs, as another app shares them) are served
 * with byte ranges; remote URLs are fetched and passed on. The server starts when the first path is
 * registered.
 */
public class StreamProxy extends NanoHTTPD {
    private static final String TAG = "StreamProxy";
    public static final int PORT = 8895;

    /**
     * One server per process, since every instance would bind the same port.
     */
    private static StreamProxy instance;

    /** A registered path: a file path or http(s) URL with its mime type, or a content source. */
    private static class Entry {
        final String source;
        final String mimeType;
        final ContentSource content;

        Entry(String source, String mimeType, ContentSource content) {
            this.source = source;
            this.mimeType = mimeType;
            this.content = content;
        }
    }

    /** Makes the file served under a path when it is asked for (e.g. a thumbnail). */
    public interface ContentSource {
        /** The local file to serve; null or empty when there is none. */
        String getImagePath();

        String getMimeType();
    }

    /**
     * Concurrent map because serve() reads it on the server's request threads while paths are
     * added from the app.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    /**
     * Socket read timeout in milliseconds, kept so any later start listens with the value last
     * set.
     */
    private int timeout = SOCKET_READ_TIMEOUT;

    private StreamProxy() {
        super(PORT);
    }

    public static synchronized StreamProxy getInstance() {
        if (instance == null) {
            instance = new StreamProxy();
        }
        return instance;
    }

    /** Serves the local file or the http(s) URL under the path (which starts with "/"). */
    public void register(String urlPath, String source, String mimeType) {
        entries.put(urlPath, new Entry(source, mimeType, null));
        ensureStarted();
    }

    /** A segment of an HLS playlist, served from its remote URL like any registered source. */
    public void addSegment(String urlPath, String sourceUrl, String mimeType) {
        register(urlPath, sourceUrl, mimeType);
    }

    /** Serves what the source gives when the path is asked for. */
    public void addSource(String urlPath, ContentSource source) {
        entries.put(urlPath, new Entry(null, null, source));
        ensureStarted();
    }

    /** Listens again with the given socket read timeout in milliseconds. */
    public synchronized void setTimeout(int millis) throws IOException {
        timeout = millis;
        // The timeout only takes effect when listening starts, so the server is stopped and
        // started again.
        stop();
        start(timeout);
    }

    private synchronized void ensureStarted() {
        // Once listening, later registrations only add to the map.
        if (isAlive()) {
            return;
        }
        try {
            start(timeout);
        } catch (IOException e) {
            // A failed start, such as a port already in use, is only logged; the path stays
            // registered and the next registration tries again.
            Log.e(TAG, "cannot listen on port " + PORT, e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Lookup by the exact request path; the query string is not part of it, and an unknown
        // path gets 404.
        Entry entry = entries.get(session.getUri());
        if (entry == null) {
            return notFound();
        }
        String range = session.getHeaders().get("range");
        try {
            if (entry.content != null) {
                // A source with no file yet answers 404; an empty path reaches serveFile, which
                // also answers 404 because it names no file.
                String path = entry.content.getImagePath();
                return path == null ? notFound() : serveFile(new File(path), entry.content.getMimeType(), range);
            }
            if (entry.source.startsWith("http://") || entry.source.startsWith("https://")) {
                return serveRemote(entry.source, entry.mimeType, range);
            }
            if (entry.source.startsWith("content://")) {
                ParcelFileDescriptor fd = MyApplication.getAppContext().getContentResolver()
                        .openFileDescriptor(Uri.parse(entry.source), "r");
                return serveStream(new ParcelFileDescriptor.AutoCloseInputStream(fd), fd.getStatSize(), entry.mimeType, range);
            }
            String path = entry.source.startsWith("file://") ? Uri.parse(entry.source).getPath() : entry.source;
            return serveFile(new File(path), entry.mimeType, range);
        } catch (IOException e) {
            Log.w(TAG, "cannot serve " + session.getUri(), e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    /** The whole file, or the first range of a "bytes=from-to", "bytes=from-" or "bytes=-last" header. */
    private Response serveFile(File file, String mimeType, String range) throws IOException {
        if (!file.isFile()) {
            return notFound();
        }
        return serveStream(new FileInputStream(file), file.length(), mimeType, range);
    }

    /** The stream of the given length, or the range of it that the header asks for. */
    private Response serveStream(FileInputStream in, long length, String mimeType, String range) throws IOException {
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            // Only the first range of a multi-range header is served.
            String spec = range.substring("bytes=".length()).split(",")[0].trim();
            int dash = spec.indexOf('-');
            if (dash >= 0) {
                try {
                    String from = spec.substring(0, dash).trim();
                    String to = spec.substring(dash + 1).trim();
                    if (from.isEmpty()) {
                        // Suffix range: "bytes=-500" on a 2000-byte file gives start 1500, end
                        // 1999; a suffix longer than the file starts at 0.
                        start = Math.max(0, length - Long.parseLong(to));
                    } else {
                        start = Long.parseLong(from);
                        if (!to.isEmpty()) {
                            // An end past the file is clipped: "bytes=100-5000" on 2000 bytes
                            // serves 100-1999.
                            end = Math.min(end, Long.parseLong(to));
                        }
                    }
                    partial = true;
                } catch (NumberFormatException e) {
                    // A header that cannot be read is left out: the whole file is sent.
                    start = 0;
                    end = length - 1;
                }
            }
        }
        if (partial && start > end) {
            in.close();
            Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            response.addHeader("Content-Range", "bytes */" + length);
            return response;
        }
        // Moves the stream to the range start; the response then reads end - start + 1 bytes from
        // there.
        in.getChannel().position(start);
        Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                mimeType, in, end - start + 1);
        response.addHeader("Accept-Ranges", "bytes");
        if (partial) {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        return response;
    }

    /** Fetches the URL (passing the range on) and hands its answer to the TV. */
    private Response serveRemote(String url, String mimeType, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        Response.Status status = Response.Status.lookup(code);
        // Upstream errors and codes NanoHTTPD has no Status for send back only a status (500 for
        // the unknown ones) with an empty body.
        if (code >= 400 || status == null) {
            connection.disconnect();
            return newFixedLengthResponse(status != null ? status : Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        }
        // A registered mime type wins over the remote Content-Type.
        String type = mimeType != null ? mimeType : connection.getContentType();
        InputStream in = connection.getInputStream();
        long length = connection.getContentLengthLong();
        // With no Content-Length from upstream the body is sent chunked.
        Response response = length >= 0 ? newFixedLengthResponse(status, type, in, length)
                : newChunkedResponse(status, type, in);
        // Passed on so the TV sees the same range answer the remote server gave.
        for (String header : new String[]{"Content-Range", "Accept-Ranges"}) {
            String value = connection.getHeaderField(header);
            if (value != null) {
                response.addHeader(header, value);
            }
        }
        return response;
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }
}
