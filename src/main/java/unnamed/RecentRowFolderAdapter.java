/*
 * Lists folders under a leading summary row. Position 0 shows the recent-added label with
 * recentCount, and each later position p shows folder p - 1 with its media count. getFolder
 * applies that shift, so the row count is the folder count plus one, or zero when there are no
 * folders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

public class RecentRowFolderAdapter extends ClickableListAdapter {
    protected int recentCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public MediaFolder getFolder(int position) {
        if (position == 0) {
            return null;
        }
        return (MediaFolder) super.getItem(position - 1);
    }

    public void setRecentCount(int count) {
        recentCount = count;
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        if (position == 0) {
            viewHolder.findTextView(R.id.name).setText(MyApplication.getAppContext().getString(R.string.recent_added));
            viewHolder.findTextView(R.id.num).setText("" + recentCount);
        } else {
            viewHolder.findTextView(R.id.name).setText(getFolder(position).getFolderName());
            viewHolder.findTextView(R.id.num).setText("" + getFolder(position).getMedia().size());
        }
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // With three folders this returns 4: the summary row plus rows 1 to 3, which map to
        // folders 0 to 2. With no folders the summary row is hidden too.
        return dataSize() == 0? 0 : dataSize() + 1;
    }
}
