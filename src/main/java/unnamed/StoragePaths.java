/*
 * Defines the app's media folders under external storage and maps file extensions to MIME types
 * for video, audio and images. It also offers path helpers and picks the cache folder. The folder
 * paths are fixed when the class loads, and createDirectories makes any that are missing. Each
 * MIME lookup lowercases the extension and falls back to a default type when the extension is null
 * or unknown.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StoragePaths {

    /**
     * Read once at class load, so a later change of the external storage directory is not seen by
     * these paths.
     */
    private static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "XCast";

    /**
     * These must stay below rootDir: static fields are set in source order, and moved above it
     * they would read null and become "null/Video".
     */
    private static final String videoDir = resolveDir("Video");
    private static final String audioDir = resolveDir("Audio");
    private static final String imageDir = resolveDir("Image");

    /**
     * Filled by the static block below with the video, audio and image folders, in that order.
     */
    private static final ArrayList<String> directories = new ArrayList<>();

    static {
        directories.add(videoDir);
        directories.add(audioDir);
        directories.add(imageDir);
    }

    private static String resolveDir(String directoryName) {
        return rootDir + File.separator + directoryName;
    }

    public static void createDirectories() {
        for (String directory : directories) {
            File directoryFile = new File(directory);
            if (!directoryFile.exists()) {
                // mkdirs also creates the XCast root when needed. Its result is ignored, so a
                // folder that cannot be made is silently left missing.
                directoryFile.mkdirs();
            }
        }
    }

    private static final HashMap<String, String> videoMimeTypes = new HashMap<>();

    static {
        // Keys are lowercase because every lookup lowercases the extension with Locale.US before
        // get.
        videoMimeTypes.put("mp4", "video/mp4");
        videoMimeTypes.put("mkv", "video/x-matroska");
        videoMimeTypes.put("flv", "x-flv");
        videoMimeTypes.put("wmv", "x-ms-wmv");
        videoMimeTypes.put("rm", "video/realmedia");
        videoMimeTypes.put("rmvb", "video/realmedia");
        videoMimeTypes.put("mov", "video/quicktime");
        videoMimeTypes.put("avi", "video/x-msvideo");
        videoMimeTypes.put("swf", "application/x-shockwave-flash");
        videoMimeTypes.put("3gp", "3gpp");
        videoMimeTypes.put("ts", "video/MP2T");
        videoMimeTypes.put("mpg", "video/mpeg");
        videoMimeTypes.put("mpeg", "video/mpeg");
        videoMimeTypes.put("vob", "video/vob*");
        videoMimeTypes.put("ogv", "video/ogv*");
        videoMimeTypes.put("h264", "*");
        videoMimeTypes.put("webm", "video/webm");
        videoMimeTypes.put("m3u8", "application/x-mpegurl");
        videoMimeTypes.put("m3u", "application/x-mpegurl");
    }

    private static final HashMap<String, String> audioMimeTypes = new HashMap<>();

    static {
        audioMimeTypes.put("mp3", "audio/x-mpg");
        audioMimeTypes.put("ogg", "audio/ogg");
        audioMimeTypes.put("wav", "audio/x-wav");
        audioMimeTypes.put("aac", "audio/aac");
        audioMimeTypes.put("flac", "audio/flac");
        audioMimeTypes.put("mid", "audio/mid");
        audioMimeTypes.put("ape", "audio/x-ape");
    }

    private static final HashMap<String, String> imageMimeTypes = new HashMap<>();

    static {
        imageMimeTypes.put("jpg", "image/jpeg");
        imageMimeTypes.put( "jpeg", "image/jpeg");
        imageMimeTypes.put( "gif", "image/gip");
        imageMimeTypes.put( "png", "image/png");
        imageMimeTypes.put( "bmp", "image/bmp");
    }

    /**
     * "MP3" becomes "mp3" and gives "audio/x-mpg". Null or an unknown extension such as "xyz"
     * falls back to "audio/x-mpg" too.
     */
    public static String getAudioMimeType(String extension) {
        String mimeType = null;
        if (extension != null) {
            mimeType = audioMimeTypes.get(extension.toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            mimeType = "audio/x-mpg";
        }
        return mimeType;
    }

    /**
     * "MKV" gives "video/x-matroska"; null or an unknown extension gives "video/mp4".
     */
    public static String getVideoMimeType(String extension) {
        String mimeType = null;
        if (extension != null) {
            mimeType = videoMimeTypes.get(extension.toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            mimeType = "video/mp4";
        }
        return mimeType;
    }

    /**
     * "PNG" gives "image/png"; null or an unknown extension gives "image/jpeg".
     */
    public static String getImageMimeType(String extension) {
        String mimeType = null;
        if (extension != null) {
            mimeType = imageMimeTypes.get(extension.toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        return mimeType;
    }

    /**
     * Climbs one parent per call while the path exists, and returns the first path that has no
     * parent. For an existing "/sdcard/XCast" it goes to "/sdcard", then "/", and returns "/". A
     * missing path gives null.
     */
    public static String getTopExistingDir(String path) {
        if (path != null && StoragePaths.existsPath(path)) {
            File currentFile = new File(path);
            File dir = currentFile.getParentFile();
            if (dir == null) {
                return path;
            } else {
                return StoragePaths.getTopExistingDir(dir.getAbsolutePath());
            }
        } else {
            return null;
        }
    }

    public static String getAppDir() {
        // Same folder as rootDir, but the storage directory is read again on each call.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/XCast";
    }

    public static String getFileExtension(String fname) {
        if (TextUtils.isEmpty(fname)) {
            return null;
        }
        int index = fname.lastIndexOf(".");
        String fileEx = null;
        // index > 0 makes a name with only a leading dot, such as ".nomedia", give null. "a.b.mp4"
        // gives "mp4", and a trailing dot as in "a." gives "".
        if (index > 0) {
            fileEx = fname.substring(index + 1, fname.length());
        }
        return fileEx;
    }

    public static boolean existsPath(String path) {
        if (path != null) {
            return StoragePaths.fileExists(new File(path));
        } else {
            return false;
        }
    }

    public static boolean fileExists(File path) {
        return path != null && path.exists();
    }

    public static String getCachePath(Context context) {
        String cachePath;
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache folder is used then.
        if (externalCacheDir == null) {
            cachePath = context.getCacheDir().getAbsolutePath();
        } else {
            cachePath = externalCacheDir.getAbsolutePath();
        }
        return cachePath;
    }

}
