// Stand-in for the YouTube extractor library: the metadata of a video (obfuscated name kept).
package at.huber.youtubeExtractor;

/**
 * Metadata of an extracted video.
 */
public class b {
    private final String title;

    public b(String title) {
        this.title = title;
    }

    /** The video title. */
    public String a() {
        return title;
    }
}
