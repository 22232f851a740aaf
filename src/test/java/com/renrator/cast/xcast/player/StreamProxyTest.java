/*
 * Checks over real HTTP on localhost what the shared StreamProxy singleton answers. setUp writes
 * 1000 seeded random bytes to clip.mp4 and registers it as /clip.mp4 before each test. Each test
 * builds a request with open against the server's own listening port, and read drains the body so
 * it can be compared with a slice of content. Because the server is one instance for the whole
 * class, it is stopped only once, after the last test.
 */
package com.renrator.cast.xcast.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrator.cast.xcast.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * What the stream server answers the TV: byte ranges of a registered file, a registered remote
 * URL passed on, and unknown paths.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {
    /**
     * The bytes written to clip.mp4; every expected body below is a slice of this array, so its
     * length of 1000 is the total that the Content-Range headers report.
     */
    private byte[] content;
    private File file;

    /** Frees the stream server's port for the next test class, which may run in another sandbox. */
    @AfterClass
    public static void stopStreamServer() {
        StreamProxy.getInstance().stop();
    }

    @Before
    public void setUp() throws IOException {
        content = new byte[1000];
        // The fixed seed gives the same bytes on every run, so a failure can be reproduced.
        new Random(7).nextBytes(content);
        file = new File(MyApplication.getAppContext().getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), content);
        StreamProxy.getInstance().register("/clip.mp4", file.getAbsolutePath(), "video/mp4");
    }

    @Test
    public void aRangeRequestGetsThatPartOfTheFile() throws IOException {
        // An inclusive range of 100-199 is 100 bytes, which is content[100..200) with a 206
        // answer.
        HttpURLConnection part = open("/clip.mp4", "bytes=100-199");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 100-199/1000", part.getHeaderField("Content-Range"));
        assertEquals("video/mp4", part.getContentType());
        assertArrayEquals(Arrays.copyOfRange(content, 100, 200), read(part));

        // A suffix range asks for the last 10 bytes: 1000 - 10 = 990, so bytes 990 to 999.
        HttpURLConnection tail = open("/clip.mp4", "bytes=-10");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(content, 990, 1000), read(tail));

        // Without a Range header the whole file comes back with 200, and Accept-Ranges tells the
        // client that it may ask for parts.
        HttpURLConnection whole = open("/clip.mp4", null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
        assertArrayEquals(content, read(whole));

        // The range starts at 1000, which is one past the last byte, so no part of it can be
        // served.
        assertEquals(416, open("/clip.mp4", "bytes=1000-").getResponseCode());
    }

    @Test
    public void aRegisteredRemoteUrlIsFetchedAndPassedOn() throws IOException {
        // The remote URL points back at this same server's /clip.mp4, so the pass-through path is
        // tested without any outside network.
        String remote = "http://localhost:" + StreamProxy.getInstance().getListeningPort() + "/clip.mp4";
        StreamProxy.getInstance().register("/remote", remote, "video/mp4");

        HttpURLConnection part = open("/remote", "bytes=0-9");
        assertEquals(206, part.getResponseCode());
        // The total of 1000 is the size of the file behind the remote URL.
        assertEquals("bytes 0-9/1000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(content, 0, 10), read(part));
    }

    @Test
    public void anUnknownPathIsNotFound() throws IOException {
        assertEquals(404, open("/nothing.mp4", null).getResponseCode());
    }

    /**
     * Only builds the request; HttpURLConnection sends it when getResponseCode or getInputStream
     * is first called.
     */
    private static HttpURLConnection open(String path, String range) throws IOException {
        URL url = new URL("http", "localhost", StreamProxy.getInstance().getListeningPort(), path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A server that does not answer fails the test instead of hanging it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // With a non-empty buffer, read returns at least 1 byte or -1 at the end, so "> 0"
            // ends the loop only at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
