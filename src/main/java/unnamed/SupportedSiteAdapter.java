/*
 * Binds each SourceInfo row with its label as the title and its URI as the description, using one
 * layout for every view type. Taps reach the ItemClickListener through the base class's position
 * tag.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

/**
 * Lists SourceInfo entries, each with its icon as the cover.
 */
public class SupportedSiteAdapter extends ClickableListAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        // The cast assumes every item set on this adapter is a SourceInfo; the position indexes
        // the base list with no offset.
        SourceInfo info = (SourceInfo) getItem(position);
        viewHolder.findTextView(R.id.title).setText(info.getLabel());
        viewHolder.findTextView(com.renrator.cast.xcast.R.id.description).setText(info.getUri());
        viewHolder.findImageView(com.renrator.cast.xcast.R.id.cover).setImageResource(info.getIconRes());
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.supported_item, parent, false);
        return new ItemViewHolder(view);
    }
}
