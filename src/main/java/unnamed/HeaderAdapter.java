/*
 * Holds an optional header view for MediaItem list adapters; subclasses decide how it is
 * displayed.
 */
package unnamed;

import android.view.View;

public abstract class HeaderAdapter extends ClickableListAdapter<MediaItem> {
    private View headerView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return headerView;
    }
}
