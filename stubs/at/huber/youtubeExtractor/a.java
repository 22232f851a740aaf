// Stand-in for the YouTube extractor library: a stream format (obfuscated name kept).
package at.huber.youtubeExtractor;

/**
 * Format of a stream: its itag, file extension and video height.
 */
public class a {
    private final int itag;
    private final String extension;
    private final int height;

    public a(int itag, String extension, int height) {
        this.itag = itag;
        this.extension = extension;
        this.height = height;
    }

    /** The itag. */
    public int a() {
        return itag;
    }

    /** The file extension, such as "mp4". */
    public String b() {
        return extension;
    }

    /** The video height in pixels. */
    public int c() {
        return height;
    }
}
