// Stand-in for the Vimeo extractor library: an extracted video (obfuscated name kept); it is the
// library's VideoInfo, read from the player config JSON.
package uk.welvatec.vimeoextractor;

import java.util.Map;

/**
 * Extracted video: a {@link VideoInfo} under the name the app calls.
 */
public class f extends VideoInfo {

    f(String json) {
        super(json);
    }

    /** The video title. */
    public String a() {
        return getTitle();
    }

    /** The progressive stream URLs by quality label, such as "720p". */
    public Map<String, String> b() {
        return getProgressiveUrls();
    }
}
