/*
 * Checks whether files exist and finds their parent folder, for files given either as a path or as
 * a File.
 */
package unnamed;

import java.io.File;

public class DirUtils
{
    public static String getParentDirPath(String filePath) {
        File file = new File(filePath);
        return getParentDirPath(file);
    }

    public static String getParentDirPath(File file) {
        if (file != null && file.exists()) {
            String absolutePath = file.getAbsolutePath();
            // Cuts the absolute path at its last '/', so "/a/b/c.mp4" gives "/a/b". A null or
            // missing file gives null instead.
            return absolutePath.substring(0, absolutePath.lastIndexOf("/"));
        }
        return null;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(String path) {
        return fileExists(new File(path));
    }
}
