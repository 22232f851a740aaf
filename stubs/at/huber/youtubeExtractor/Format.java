// Stand-in for the YouTube extractor library: a stream format. The stand-in extractor finds no
// streams, so no format is ever made.
package at.huber.youtubeExtractor;

/**
 * Format of a stream: its itag, file extension and video height.
 */
public class Format {
    private int itag;
    private String extension;
    private int height;

    /** The itag. */
    public int getItag() {
        return itag;
    }

    /** The file extension, such as "mp4". */
    public String getExt() {
        return extension;
    }

    /** The video height in pixels. */
    public int getHeight() {
        return height;
    }
}
