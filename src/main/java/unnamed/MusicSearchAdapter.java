/*
 * Shows music search results as rows with album art, title and artist, where the adapter position
 * equals the data index. Each row's more button opens a popup whose actions reach the hosting
 * activity through the stored context. Cast replaces the shared playlist queue with all results
 * and opens the player control for the item. Add-to-queue appends the item, and delete asks for
 * confirmation before the activity removes it. These actions only take effect when the context is
 * a SearchActivity.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.SearchActivity;
import com.renrator.cast.xcast.R;
import com.bumptech.glide.Glide;

public class MusicSearchAdapter extends ClickableListAdapter {

    /**
     * Used to inflate rows, load images and reach the hosting activity; it must be a
     * SearchActivity for menu actions to do anything.
     */
    private Context context;
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // The tag is the row position set in fillHolder; a view without one is ignored.
            if (tag == null) return;
            final int position = (int) tag;
            final MediaItem item = (MediaItem) getItem(position);
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.media_item_popup);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        // Clears and then refills the shared queue with every result, so it holds
                        // exactly this list before the control opens.
                        PlaylistQueue.getInstance().clearItems();
                        PlaylistQueue.getInstance().addAll(getItems());
                        sendToSearchActivity(item);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.add_queue) {
                        addToQueue(item);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.delete) {
                        confirmDelete(item);
                    }
                    return true;
                }
            });
            popupMenu.show();
            // The play-on-phone entry is hidden after show(); findItem would return null if the
            // menu lacked that id.
            MenuItem playItem = popupMenu.getMenu().findItem(com.renrator.cast.xcast.R.id.play_on_phone);
            playItem.setVisible(false);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public MusicSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int position) {
        final MediaItem item =  (MediaItem) getItem(position);
        // Image loads are bound to the stored context rather than to a fragment.
        Glide.with(context)
                .load(MediaTitleHelper.getAlbumArtUri(item.getMediaStoreId()))
                .placeholder(com.renrator.cast.xcast.R.drawable.place_holder)
                .centerCrop()
                .fitCenter()
                .into(holder.findImageView(com.renrator.cast.xcast.R.id.cover));
        holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(item.getTitle());
        holder.findTextView(com.renrator.cast.xcast.R.id.subtitle).setText(((AudioMedia) item).getArtist());
        // There is no header here, so the raw position serves as the data index.
        holder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(position);
        holder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
    }

    /**
     * 删除
     */
    private void confirmDelete(final MediaItem item) {
        // Skips the dialog unless the context is a SearchActivity that is neither finishing nor
        // destroyed, so no dialog is attached to an activity that is going away.
        if (!(context instanceof SearchActivity)
                || ((SearchActivity)context).isFinishing()
                || ((SearchActivity) context).isDestroyed()) return;
        new AlertDialog.Builder(context)
                .setMessage(com.renrator.cast.xcast.R.string.delete_msg)
                .setPositiveButton(com.renrator.cast.xcast.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again inside the callback before the delete is forwarded to the
                        // activity; the cancel button has no listener and only closes the dialog.
                        if (context instanceof SearchActivity) {
                            ((SearchActivity) context).deleteItem(item);
                        }
                    }
                })
                .setNegativeButton(com.renrator.cast.xcast.R.string.cancel, null)
                .show();
    }

    private void addToQueue(MediaItem item) {
        // Adding opens the control only when the queue was empty; otherwise the item is appended
        // and a toast confirms it.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(item);
            sendToSearchActivity(item);
        } else {
            PlaylistQueue.getInstance().add(item);
            ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
        }
    }

    private void sendToSearchActivity(MediaItem item) {
        // Any other context type makes this a no-op.
        if (context instanceof SearchActivity) {
            ((SearchActivity)context).openControl(item);
        }
    }

    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same row layout. It is inflated without attaching to the parent,
        // because RecyclerView attaches it itself.
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.audio_list_item, parent, false));
    }
}
