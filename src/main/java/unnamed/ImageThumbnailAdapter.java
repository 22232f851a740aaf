/*
 * Renders a strip of image thumbnails from the list and shows the state marker on the one whose
 * file path matches the MediaQueue selection.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;
import com.bumptech.glide.Glide;

public class ImageThumbnailAdapter extends ClickableListAdapter {
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    public ImageThumbnailAdapter(Context context) {
        this.context = context;
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        MediaItem item = (MediaItem) getItem(pos);
        // thumbnail(0.1f) shows a copy at a tenth of the requested size first, while the full
        // image loads.
        Glide.with(context).load(item.getFilePath()).thumbnail(0.1f).crossFade().centerCrop().into(holder.findImageView(R.id.cover));
        // Set on every bind because holders are recycled. With no selection the marker stays
        // invisible, and INVISIBLE rather than GONE keeps the same layout for marked and unmarked
        // rows.
        holder.findImageView(R.id.state).setVisibility(MediaQueue.getInstance().getSelected() != null && MediaQueue.getInstance().getSelected().getFilePath().equals(item.getFilePath()) ? View.VISIBLE : View.INVISIBLE);
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_page_item, viewGroup, false));
    }
}
