// Stand-in for the YouTube extractor library: one extracted stream file. The stand-in extractor
// finds no streams, so none is ever made.
package at.huber.youtubeExtractor;

/**
 * A stream: its URL and format.
 */
public class YtFile {
    private String url;
    private Format format;

    /** The stream URL. */
    public String getUrl() {
        return url;
    }

    /** The stream format. */
    public Format getFormat() {
        return format;
    }
}
