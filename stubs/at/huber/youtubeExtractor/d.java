// Stand-in for the YouTube extractor library: one extracted stream file (obfuscated name kept).
// The stand-in extractor finds no streams, so none is ever made.
package at.huber.youtubeExtractor;

/**
 * A stream: its URL and format.
 */
public class d {
    private String url;
    private a format;

    /** The stream URL. */
    public String a() {
        return url;
    }

    /** The stream format. */
    public a b() {
        return format;
    }
}
