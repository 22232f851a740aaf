/*
 * Callback that receives a media search's status and the items found.
 */
package unnamed;

import java.util.Vector;

public interface SearchCallback {
    enum SearchStatus{
        SUCCESS,
        FAIL
    }
    void onResult(SearchStatus status, Vector<WebMediaItem> list);
}
