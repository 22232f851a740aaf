/*
 * Callback that hands back a loaded list of media items, which callers here treat as possibly null
 * or empty.
 */
package unnamed;

import java.util.ArrayList;

public interface ListCallback {
  void onListLoaded(ArrayList<MediaItem> result);
}
