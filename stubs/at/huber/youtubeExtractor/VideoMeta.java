// Stand-in for the YouTube extractor library: the metadata of a video. The stand-in extractor
// reads none.
package at.huber.youtubeExtractor;

/**
 * Metadata of an extracted video.
 */
public class VideoMeta {
    private String title;

    /** The video title. */
    public String getTitle() {
        return title;
    }
}
