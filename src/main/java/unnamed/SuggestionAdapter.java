/*
 * Backs an AutoCompleteTextView drop-down. Its first row is a header echoing the typed prefix, and
 * the remaining rows are suggestion strings. A row at position p shows items[p-1], and a click
 * reports the whole list and the raw position p, header included, to the
 * OnSuggestionClickListener. Filtering matches case-insensitively against a snapshot of the list
 * taken when the filter is first requested. It then rewrites the adapter's list with the matches
 * and refreshes the view.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrator.cast.xcast.R;

import java.util.ArrayList;
import java.util.Collection;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * These are the shown suggestions. The filter clears and refills this list in place, so it
     * holds the latest matches rather than the original set.
     */
    private ArrayList<String> items;
    private OnSuggestionClickListener listener;
    private AutoCompleteTextView textView;
    /**
     * Text for the header row, set by the caller; null or empty shows as blank.
     */
    private String prefix;
    private SuggestionFilter filter;

    public SuggestionAdapter(AutoCompleteTextView textView, ArrayList<String> items, OnSuggestionClickListener listener) {
        this.items =  items;
        this.textView = textView;
        this.listener = listener;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        // One extra row for the header. For example, three suggestions give four rows, and a null
        // list still yields the header alone.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            final HeaderViewHolder headerViewHolder;
            // Views are recycled per type, so a convertView here came from a header row and
            // carries a HeaderViewHolder tag.
            if (convertView == null) {
                headerViewHolder = new HeaderViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.suggestion_header, null);
                headerViewHolder.text = (TextView)convertView.findViewById(com.renrator.cast.xcast.R.id.key_word);
                convertView.setTag(headerViewHolder);
            } else {
                headerViewHolder = (HeaderViewHolder)convertView.getTag();
            }
            headerViewHolder.text.setText(TextUtils.isEmpty(prefix) ? "" : prefix);
        } else {
            final SuggestionViewHolder itemViewHolder;
            if (convertView == null) {
                itemViewHolder = new SuggestionViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.suggestion_item, null);
                itemViewHolder.text = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (SuggestionViewHolder)convertView.getTag();
            }
            // Subtract one to skip the header: position 1 shows items[0].
            itemViewHolder.text.setText(items.get(position-1));
        }
        // A fresh listener per bind captures this row's position, so it stays correct when the
        // view is recycled for another row.
        convertView.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public Filter getFilter() {
        // Built once. The copy keeps the full set of suggestions even after publishResults shrinks
        // items to the matches, so a wider query can find them again; entries added to items
        // afterwards are not searched.
        if (filter == null) {
            final ArrayList<String> list = new ArrayList<>();
            if (items != null) list.addAll(items);
            filter = new SuggestionFilter(this, list);
        }
        return filter;
    }

    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The click is dropped when no text view or listener is set.
            if (textView == null
                    || getCount() <= 0
                    || listener == null) return;
            // position counts the header, so the clicked suggestion is items.get(position - 1);
            // position 0 is the header row itself.
            listener.onSuggestionClick(items, position);
        }
    }

    private class SuggestionFilter extends Filter {

        /**
         * Reused across runs; results.values refers to this same list.
         */
        private ArrayList<String> matches = new ArrayList<>();
        private BaseAdapter adapter;
        private ArrayList<String> sourceItems;

        public SuggestionFilter(SuggestionAdapter adapter, ArrayList<String> sourceItems) {
            this.sourceItems = sourceItems;
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null or empty text returns null, which publishResults treats as no change, so the
            // last shown suggestions stay.
            if (constraint == null || constraint.length() == 0 || sourceItems == null) return null;
            FilterResults results = new FilterResults();
            matches.clear();
            for (String sourceItem : sourceItems) {
                // Both sides are lowercased and substring-matched: typing "ro" keeps "ROCK" and
                // "Retro" but drops "Pop".
                if (sourceItem.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    matches.add(sourceItem);
                }
            }
            results.count = matches.size();
            results.values = matches;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results == null) return;
            // Replaces the contents of the list passed to the constructor in place, so the
            // caller's list changes as well; without one, a new list is made.
            if (SuggestionAdapter.this.items == null) SuggestionAdapter.this.items = new ArrayList<>();
            SuggestionAdapter.this.items.clear();
            SuggestionAdapter.this.items.addAll((Collection) results.values);
            // adapter is this same SuggestionAdapter; notifying it redraws the drop-down with the
            // new rows.
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(ArrayList<String> items, int position);
    }

    private static class SuggestionViewHolder {
        TextView text;
    }

    private static class HeaderViewHolder {
        TextView text;
    }
}
