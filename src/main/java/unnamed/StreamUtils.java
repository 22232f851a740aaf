package unnamed;

import java.nio.charset.Charset;

/**
 * Stream constants: the charset LineReader accepts.
 */
public class StreamUtils {
    /**
     * US-ASCII is a charset every Java platform must support, so this lookup can't fail.
     */
    public static final Charset CHARSET = Charset.forName("US-ASCII");
}
