// Stand-in for the YouTube extractor library: the metadata of a video (obfuscated name kept). The
// stand-in extractor reads none.
package at.huber.youtubeExtractor;

/**
 * Metadata of an extracted video.
 */
public class b {
    private String title;

    /** The video title. */
    public String a() {
        return title;
    }
}
