/*
 * Lists browsing history entries under a clear-all row, and can add one extra header view fixed at
 * row 2. getItemViewType and getItemCount set out the rows, createHolder builds a holder for each
 * type, and fillHolder maps each row back to a list index before binding it. The clear and close
 * buttons each get a ClickListener that keeps the row number from bind time. The listener deletes
 * through HistoryStore, and only when the store reports success does it change the list, refresh
 * the whole adapter and ask the activity to update its empty state.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.HistoryActivity;
import com.renrator.cast.xcast.R;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class HistoryAdapter extends ClickableListAdapter {
    private HistoryActivity activity;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    /**
     * Optional view shown as row 2. When it is set, entries after the first move down one row and
     * the count grows by two instead of one.
     */
    private View headerView;
    public void setHeaderView(View view) {
        this.headerView = view;
    }
    public HistoryAdapter(HistoryActivity activity) {
        this.activity = activity;
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        int type = getItemViewType(pos);
        if (type == 1) {
            // Maps a row to a list index. Without the header view, row n holds entry n-1. With it,
            // row 1 holds entry 0 and any row n above 2 holds entry n-2, so row 3 gives entry 1.
            HistoryItem item = (HistoryItem) getItem(headerView == null || pos == 1 ? pos - 1 : pos - 2);
            // Loads the favicon for the entry's URL and shows the placeholder icon while it loads.
            Glide.with(activity).load(MediaTitleHelper.getFaviconUrl(item.getUrl())).placeholder(com.renrator.cast.xcast.R.mipmap.icon_webpng).into(holder.findImageView(R.id.icon));
            // An entry with an empty or null title shows its URL instead.
            holder.findTextView(R.id.title).setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
            holder.findTextView(com.renrator.cast.xcast.R.id.url).setText(item.getUrl() == null ? "" : item.getUrl());
            // The listener keeps this bind-time row number, which stays correct only because each
            // removal refreshes every row.
            holder.findView(com.renrator.cast.xcast.R.id.close).setOnClickListener(new ClickListener(pos, this, headerView, activity));
        } else {
            if (type == 0) {
                // for clear all
                holder.findView(com.renrator.cast.xcast.R.id.clear).setOnClickListener(new ClickListener(pos, this, headerView, activity));
            }
        }
    }
    private static class ClickListener implements View.OnClickListener {
        private int pos;
        private HistoryAdapter adapter;
        private HistoryActivity activity;
        private View headerView;
        public ClickListener(int pos, HistoryAdapter adapter, View headerView, HistoryActivity activity) {
            this.pos = pos;
            this.adapter = adapter;
            this.headerView = headerView;
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            // Row 0 is the clear-all header, so any other captured position is an entry row.
            if (pos == 0) {
                HistoryStore store = new HistoryStore();
                if (store.clearHistory()) {
                    // The list is dropped only after the store confirms the clear, so a failed
                    // clear leaves the rows in place.
                    adapter.setItems((ArrayList<HistoryItem>) null);
                    adapter.notifyDataSetChanged();
                    if (activity != null){
                        activity.updateEmptyState();
                    }
                }
            } else {
                ArrayList<HistoryItem> items = adapter.getItems();
                if (items == null) {
                    return;
                }

                int position;
                // Same row-to-entry mapping as fillHolder. The two must stay in step, or the close
                // button deletes a different entry from the one shown.
                if (headerView == null || pos == 1) {
                    position = pos - 1;
                } else {
                    position = pos - 2;
                }

                HistoryItem item = items.get(position);
                HistoryStore store = new HistoryStore();
                if (store.deleteByUrl(item.getUrl())) {
                    items.remove(position);
                    // A full refresh rebinds the visible rows, so their listeners pick up the
                    // shifted positions.
                    adapter.notifyDataSetChanged();
                    if (activity != null){
                        activity.updateEmptyState();
                    }
                }
            }
        }
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        if (type == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.renrator.cast.xcast.R.layout.history_header, viewGroup, false);
            return new ItemViewHolder(view);
        } else if (type == 1){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.renrator.cast.xcast.R.layout.history_item, viewGroup, false);
            return new ItemViewHolder(view);
        } else {
            // Type 2 wraps the single view given to setHeaderView instead of inflating a layout.
            return new ItemViewHolder(headerView);
        }
    }
    // 0: clear-all header, 1: history entry, 2: the extra header view shown at position 2
    @Override
    public int getItemViewType(int pos) {
        if (headerView == null) {
            return pos == 0 ? 0 : 1;
        } else {
            if (pos == 0) {
                return 0;
            } else if (pos == 1) {
                return 1;
            } else if (pos > 2) {
                return 1;
            } else {
                return 2;
            }
        }
    }
    @Override
    public int getItemCount() {
        // An empty history shows no rows at all, not even the clear-all header. For example, 5
        // entries with the header view give 7 rows: row 0 is the header, row 2 is the extra view,
        // and rows 1 and 3 to 6 are entries 0 to 4.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + (headerView == null ? 1 : 2);
    }
}
