/*
 * Base RecyclerView adapter that turns row taps into position callbacks. bindHolder tags each row
 * view with its adapter position and registers the adapter as the row's click listener. It then
 * lets the subclass's fillHolder fill the row. onClick reads that tag back and passes it to the
 * ItemClickListener, if one is set. A null item list counts as empty.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public abstract class ClickableListAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<T> items;
    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    protected abstract void fillHolder(ItemViewHolder viewHolder, int position);

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && clickListener != null) {
            clickListener.onItemClick(v, (Integer) tag);
        }
    }

    protected int dataSize() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setItems(ArrayList<T> data) {
        items = data;
    }

    public T getItem(int position) {
        // Returns null rather than throwing for a negative or too-large position, e.g. position 3
        // with two items.
        return position < 0 || position >= dataSize() ? null : items.get(position);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void bindHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
        fillHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
