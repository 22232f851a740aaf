package unnamed;

import java.io.File;

/**
 * Storage space checks.
 */
public class StorageUtils {

    /**
     * Free space in MB on the volume holding the directory; a directory not made yet is measured
     * at its nearest existing parent.
     */
    public int getFreeSpace(String dirPath) {
        File dir = new File(dirPath);
        // Walks up to the nearest existing parent; when none exists the result is 0.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // Whole MB, rounded down: 1.5 GB free gives 1536.
        return dir == null ? 0 : (int) (dir.getUsableSpace() / (1024 * 1024));
    }
}
