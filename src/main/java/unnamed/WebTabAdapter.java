/*
 * Lists the default sites from SiteList, set once in the constructor, as rows inflated from
 * web_tab_item. Each row shows the site's name and icon resource.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

public class WebTabAdapter extends ClickableListAdapter {

    public WebTabAdapter() {
        setItems(SiteList.buildDefaultSites());
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int position) {
        // Each item is cast to SiteItem, which matches the list given to setItems in the
        // constructor.
        SiteList.SiteItem item = (SiteList.SiteItem) getItem(position);
        holder.findTextView(R.id.title).setText(item.name);
        holder.findImageView(R.id.icon).setImageResource(item.iconRes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ItemViewHolder newViewHolder(ViewGroup parent, final int viewType) {

        // Create a new view.
        View page = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.web_tab_item, parent, false);
        return new ItemViewHolder(page);
    }
}
