/*
 * Binds folder rows. A folder that MediaTitleHelper places in the storage directory shows the
 * internal-storage icon and label; any other folder shows the SD icon and its own name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import java.io.File;

public class FolderAdapter extends ClickableListAdapter {
    @Override
    protected void fillHolder(ItemViewHolder holder, int index) {
        File file = (File) getItem(index);

        holder.findImageView(com.renrator.cast.xcast.R.id.icon).setImageResource(MediaTitleHelper.isInStorageDir(file)
                ? R.drawable.ic_folder : R.drawable.ic_folder_sd);

        holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(MediaTitleHelper.isInStorageDir(file)
                ? MyApplication.getAppContext().getString(R.string.internal_sd) : file.getName());

        // The count is cleared rather than computed, so a reused row never keeps an old number.
        holder.findTextView(R.id.num).setText("");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false));
    }
}
