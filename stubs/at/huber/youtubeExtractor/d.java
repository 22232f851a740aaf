// Stand-in for the YouTube extractor library: one extracted stream file (obfuscated name kept).
package at.huber.youtubeExtractor;

/**
 * A stream: its URL and format.
 */
public class d {
    private final String url;
    private final a format;

    public d(String url, a format) {
        this.url = url;
        this.format = format;
    }

    /** The stream URL. */
    public String a() {
        return url;
    }

    /** The stream format. */
    public a b() {
        return format;
    }
}
