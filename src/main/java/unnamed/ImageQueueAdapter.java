/*
 * Shows each MediaItem in the list as a cover image that Glide loads from its file path,
 * center-cropped, with a placeholder while it loads. Every row uses the same layout whatever its
 * type.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

import java.io.File;
import com.bumptech.glide.Glide;

public class ImageQueueAdapter extends ClickableListAdapter {
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    public ImageQueueAdapter(Context context) {
        this.context = context;
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        MediaItem item = (MediaItem) getItem(pos);
        Glide.with(context).load(new File(item.getFilePath())).placeholder(R.drawable.place_holder).centerCrop().crossFade().into(holder.findImageView(R.id.cover));
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // turned into layout params.
        View view = View.inflate(context, R.layout.image_frag_item, null);
        return new ItemViewHolder(view);
    }
}
