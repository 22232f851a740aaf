/*
 * Callback that receives the list of files once they have been loaded.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public interface FilesCallback {
  void onFilesLoaded(ArrayList<File> files);
}
