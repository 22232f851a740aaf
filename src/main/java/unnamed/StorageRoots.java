package unnamed;

import android.os.Environment;

import java.util.ArrayList;

/**
 * Storage roots the file explorer starts from: the primary storage and any removable volumes.
 */
public class StorageRoots {

    /**
     * Absolute path of the primary external storage.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Paths of the removable volumes (SD cards); empty when there are none.
     */
    public static ArrayList<String> extraPaths() {
        // A new list is returned on each call, so callers may change it.
        return new ArrayList<>(StorageVolumes.listStoragePaths(true));
    }
}
