/*
 * Binds rows of photo folders. Row 0 is a recently-added summary built from the inherited
 * recentCount and the public coverPath. Each later row shows the folder from getFolder with its
 * name, its photo count and its first photo as the cover. Every row type uses the same layout.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

import java.io.File;
import com.bumptech.glide.Glide;

public class ImageFolderAdapter extends RecentRowFolderAdapter{
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }
    public ImageFolderAdapter(Context context) {
        this.context = context;
    }
    /**
     * Cover image for row 0, set from outside the adapter. When it is null, the icon is cleared
     * instead of loaded.
     */
    public String coverPath;
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        if (pos == 0) {
            holder.findTextView(R.id.name).setText(context.getResources().getString(R.string.recent_added));
            holder.findTextView(R.id.num).setText(context.getResources().getString(R.string._photos, recentCount));

            if (coverPath == null) {
                // Clearing matters because a recycled holder may still show another row's picture.
                holder.findImageView(com.renrator.cast.xcast.R.id.icon).setImageBitmap(null);
            } else {
                Glide.with(context).load(coverPath).placeholder(R.drawable.place_holder).into(holder.findImageView(com.renrator.cast.xcast.R.id.icon));
            }
        } else {
            holder.findTextView(R.id.name).setText(getFolder(pos).getFolderName());
            holder.findTextView(R.id.num).setText(context.getResources().getString(R.string._photos, getFolder(pos).getMedia().size()));

            // Needs the folder to hold at least one item, since get(0) supplies the cover.
            Glide.with(context).load(Uri.fromFile(new File(getFolder(pos).getMedia().get(0).getFilePath()))).into(holder.findImageView(com.renrator.cast.xcast.R.id.icon));
        }
    }
    @Override
    public ItemViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_folder_item, viewGroup, false));
    }
}
