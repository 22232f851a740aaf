/*
 * Binds rows of a file browser list. Directories show a folder icon and their child count; videos
 * and images load a rounded, center-cropped thumbnail through Glide; audio files show a fixed
 * icon. Video and audio rows start background loaders for the duration, and video rows also for
 * media info. Rows are reused, so each branch sets every view's visibility and clears or replaces
 * the icon so nothing from the previous file remains.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

import java.io.File;
import com.bumptech.glide.Glide;

public class FileExplorerAdapter extends ClickableListAdapter {
    /**
     * Chooses between the two folder placeholder icons for directory rows.
     */
    private boolean inStorageDir;
    /**
     * Fragment that Glide loads are tied to and whose activity supplies the context for the
     * transformations and pixel conversion.
     */
    private FileBrowserFragment host;

    public FileExplorerAdapter(FileBrowserFragment host) {
        this.host = host;
    }

    public void setInStorageDir(boolean inStorageDir) {
        this.inStorageDir = inStorageDir;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int index) {
        File file = (File) getItem(index);
        if (file.isDirectory()) {
            // Directories pick a folder icon by the inStorageDir flag, after cancelling a thumbnail
            // load still pending for the file this row showed before.
            Glide.clear(holder.findImageView(com.renrator.cast.xcast.R.id.icon));
            holder.findImageView(com.renrator.cast.xcast.R.id.icon).setImageResource(inStorageDir ? R.drawable.folder_folder_placeholder : R.drawable.folder_sd_placeholder);
            holder.findTextView(R.id.count).setVisibility(View.VISIBLE);
            // Clears the path a pending duration load tagged, so its late result skips this row.
            holder.findTextView(R.id.count).setTag(null);
            // listFiles returns null when the path cannot be listed, which is shown as an empty
            // folder; a readable empty directory gives length 0 instead.
            File[] files = file.listFiles();
            if (files == null) {
                holder.findTextView(R.id.count).setText("Empty folder");
            } else {
                int childCount = files.length;
                // One child reads "1 item"; zero or several read "0 items" or "5 items".
                holder.findTextView(R.id.count).setText(childCount + (childCount > 1 ? " items" : " item"));
            }
            holder.findTextView(R.id.resolution).setVisibility(View.GONE);
        } else {
            if (MediaTitleHelper.isVideoPath(file.getAbsolutePath())) {

                int radius = DisplayUtils.dpToPx(host.getActivity(), 2.0F);
                // Glide replaces any earlier request on the same ImageView when into is called, so
                // this branch needs no explicit clear.
                Glide.with(host)
                        .load(new File(file.getAbsolutePath()))
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(host.getActivity()), new RoundedCornersTransformation(host.getActivity(), radius, 0))
                        .placeholder(R.drawable.folder_video_placeholder)
                        .into(holder.findImageView(com.renrator.cast.xcast.R.id.icon))
                ;

                holder.findTextView(R.id.count).setVisibility(View.VISIBLE);
                holder.findTextView(R.id.resolution).setVisibility(View.VISIBLE);

                // Each bind starts new loaders with this row's text views and the file's path.
                new DurationLoader(holder.findTextView(R.id.count), file.getAbsolutePath()).loadDuration();
                new MediaInfoLoader(holder.findTextView(R.id.resolution), file.getAbsolutePath()).loadInfo();
            } else if (MediaTitleHelper.isAudioPath(file.getAbsolutePath())) {

                Glide.clear(holder.findImageView(com.renrator.cast.xcast.R.id.icon));
                holder.findImageView(com.renrator.cast.xcast.R.id.icon).setImageResource(R.drawable.folder_audio_placeholder);
                holder.findTextView(R.id.count).setVisibility(View.VISIBLE);

                new DurationLoader(holder.findTextView(R.id.count), file.getAbsolutePath()).loadDuration();

                // Audio rows show a duration but no resolution.
                holder.findTextView(R.id.resolution).setVisibility(View.GONE);
            } else if (MediaTitleHelper.isImagePath(file.getAbsolutePath())) {

                int radius = DisplayUtils.dpToPx(host.getActivity(), 2.0F);
                Glide.with(host)
                        .load(new File(file.getAbsolutePath()))
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(host.getActivity()), new RoundedCornersTransformation(host.getActivity(), radius, 0))
                        .placeholder(R.drawable.place_holder)
                        .into(holder.findImageView(com.renrator.cast.xcast.R.id.icon))
                ;

                // Image rows show only the thumbnail and the name.
                holder.findTextView(R.id.count).setVisibility(View.GONE);
                holder.findTextView(R.id.resolution).setVisibility(View.GONE);
            } else {
                // Other files clear the icon and show no count or resolution.
                Glide.clear(holder.findImageView(com.renrator.cast.xcast.R.id.icon));
                holder.findImageView(com.renrator.cast.xcast.R.id.icon).setImageDrawable(null);
                holder.findTextView(R.id.count).setVisibility(View.GONE);
                holder.findTextView(R.id.resolution).setVisibility(View.GONE);
            }
        }

        // Every branch reaches this line, so each row shows its file name.
        holder.findTextView(R.id.name).setText(file.getName());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_explorer_item, parent, false));
    }
}
