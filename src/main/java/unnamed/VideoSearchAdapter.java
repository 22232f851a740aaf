/*
 * Shows search results as media rows with a cover, title, duration and size line. There is no
 * header, so adapter positions equal list indexes. Each row's more button opens a popup to queue
 * the item, play the list on the phone, cast the whole list, or delete the item. Opening the
 * control screen and deleting only take effect when the context is a SearchActivity; with any
 * other context those steps do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.SearchActivity;

import java.io.File;
import com.bumptech.glide.Glide;

public class VideoSearchAdapter extends ClickableListAdapter {
    /**
     * Used for image loading, starting the player and building dialogs, and checked against
     * SearchActivity before any activity call.
     */
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VideoSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        // Items are cast to MediaItem and then MediaFile, so every result set here is expected to
        // be a MediaFile.
        final MediaItem mediaItem = (MediaItem) getItem(position);
        Glide.with(context).load(Uri.fromFile(new File(mediaItem.getFilePath())))
                .placeholder(com.renrator.cast.xcast.R.drawable.place_holder)
                .crossFade()
                .centerCrop()
                .into(viewHolder.findImageView(com.renrator.cast.xcast.R.id.cover));

        viewHolder.findTextView(com.renrator.cast.xcast.R.id.title).setText(mediaItem.getTitle());
        viewHolder.findTextView(com.renrator.cast.xcast.R.id.duration).setText(CursorUtils.formatDuration(((MediaFile) mediaItem).getDuration()));
        MediaFile mediaFile = (MediaFile) mediaItem;

        // Builds ext HxW, e.g. mp4 with height 720 and width 1280 gives mp4 720x1280.
        viewHolder.findTextView(com.renrator.cast.xcast.R.id.resolution).setText(mediaFile.getExtension() + " " + mediaFile.getHeight() + "x" + mediaFile.getWidth());

        // The tag is the position itself, since no header shifts the list.
        viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(position);
        viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag  == null) {
                return;
            }
            // getItem returns null for a tag outside the list.
            final MediaItem item = (MediaItem) getItem((Integer) tag);
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.inflate(com.renrator.cast.xcast.R.menu.media_item_popup);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.add_queue) {
                        addToQueue(item);
                    }else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.play_on_phone) {
                        // Playback starts on the whole result list from the tapped index.
                        MediaTitleHelper.startPlayer(getItems(), (int) tag, context);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        // Casting replaces the queue with every result, then opens the tapped one.
                        PlaylistQueue.getInstance().clearItems();
                        PlaylistQueue.getInstance().addAll(getItems());
                        showCastItem(item);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.delete) {
                        confirmDelete(item);
                    }
                    return true;
                }
            });
            menu.show();
        }
    };

    private void confirmDelete(final MediaItem item) {
        // Dialogs need a live SearchActivity; for one that is finishing or destroyed, or for any
        // other context, nothing is shown.
        if (!(context instanceof SearchActivity) || ((SearchActivity) context).isFinishing()
                || ((SearchActivity) context).isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(com.renrator.cast.xcast.R.string.delete_msg)
                .setPositiveButton(com.renrator.cast.xcast.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is handed to the activity only after the user confirms.
                        if (context instanceof SearchActivity) {
                            ((SearchActivity) context).deleteItem(item);
                        }
                    }
                })
                .setNegativeButton(com.renrator.cast.xcast.R.string.cancel, null)
                .show();
    }

    private void addToQueue(MediaItem mediaItem) {
        // The first item queued into an empty queue is also opened; later ones just get a toast.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(mediaItem);
            showCastItem(mediaItem);
        } else {
            PlaylistQueue.getInstance().add(mediaItem);
            ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
        }
    }

    private void showCastItem(MediaItem mediaItem) {
        // Other contexts skip opening the control screen.
        if (context instanceof SearchActivity) {
            ((SearchActivity) context).openControl(mediaItem);
        }
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.video_photo_list_item, parent, false);
        return new ItemViewHolder(view);
    }
}
