package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Names made from paths: a path turned into a name that is safe both as one URL path segment of
 * the stream server and as a file name, and the folder that holds converted subtitles.
 */
public class FileUtils2 {

    /**
     * Keeps letters, digits, '.' and '-'; every other byte of the UTF-8 form (including '_' and
     * '/') becomes '_' and two hex digits, so two different paths never give the same name.
     */
    public static String encodePath(String path) {
        StringBuilder name = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-') {
                name.append((char) c);
            } else {
                name.append('_').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
            }
        }
        return name.toString();
    }

    /** The same name as {@link #encodePath(String)}, used for cache files. */
    public static String toSafeFileName(String path) {
        return encodePath(path);
    }

    /** "subtitles" in the app's cache folder (external when there is one). */
    public static File getSubtitleCacheDir(Context context) {
        return new File(StoragePaths.getCachePath(context), "subtitles");
    }
}
