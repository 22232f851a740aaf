// Stand-in for the Vimeo extractor library: the listener of an extraction (obfuscated name kept).
package uk.welvatec.vimeoextractor;

/**
 * Receives the extracted video or the reason the extraction failed.
 */
public interface a {

    /** The extraction finished with this video. */
    void a(f video);

    /** The extraction failed. */
    void a(Throwable throwable);
}
