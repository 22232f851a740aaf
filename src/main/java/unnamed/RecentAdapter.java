/*
 * Shows recent history entries in a RecyclerView under a clear-all row. Row 0 is the header and
 * row n holds entry n-1, so the count is one more than the number of entries, or zero when there
 * are none. Each button gets a ClickListener that keeps its bind-time row and clears or deletes
 * through HistoryStore. The listener changes the list only after the store reports success, then
 * refreshes every row.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

import java.util.ArrayList;

public class RecentAdapter extends ClickableListAdapter {
    private Fragment fragment;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    public RecentAdapter(Fragment fragment) {
        this.fragment = fragment;
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        if (getItemViewType(pos) == 1) {
            // Entries start one row down because row 0 is the clear-all header.
            HistoryItem item = (HistoryItem) getItem(pos - 1);

            // An empty or null title falls back to the URL.
            String title = TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle();
            holder.findTextView(R.id.title).setText(title);
            // The captured position stays valid only because each removal refreshes the whole list
            // and rebinds the buttons.
            holder.findView(com.renrator.cast.xcast.R.id.close).setOnClickListener(new ClickListener(pos, this));
        } else {
            if (getItemViewType(pos) == 0) {
                // for clear all
                holder.findView(com.renrator.cast.xcast.R.id.clear).setOnClickListener(new ClickListener(pos, this));
            }
        }
    }
    private static class ClickListener implements View.OnClickListener {
        private int pos;
        private RecentAdapter adapter;
        public ClickListener(int pos, RecentAdapter adapter) {
            this.pos = pos;
            this.adapter = adapter;
        }
        @Override
        public void onClick(View view) {
            // Position 0 can only come from the clear button, since entry rows start at 1.
            if (pos == 0) {
                HistoryStore store = new HistoryStore();
                if (store.clearHistory()) {
                    adapter.setItems((ArrayList<HistoryItem>) null);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<HistoryItem> items = adapter.getItems();
                if (items == null) {
                    return;
                }

                // Row 3, for example, deletes entry 2.
                HistoryItem item = items.get(pos - 1);
                HistoryStore store = new HistoryStore();
                if (store.deleteByUrl(item.getUrl())) {
                    items.remove(pos - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        if (type == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.renrator.cast.xcast.R.layout.recent_history_header, viewGroup, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.renrator.cast.xcast.R.layout.recent_history_item, viewGroup, false);
            return new ItemViewHolder(view);
        }
    }
    @Override
    public int getItemCount() {
        // With 3 entries the list has 4 rows, and with none the header is hidden as well.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }
    // 0: clear-all header, 1: history entry
    @Override
    public int getItemViewType(int pos) {
        return pos == 0 ? 0 : 1;
    }
}
