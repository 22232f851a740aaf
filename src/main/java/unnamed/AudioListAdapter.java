/*
 * Feeds a RecyclerView with audio rows that show album art, title and artist, optionally preceded
 * by one header view at position 0. When a header is set, the item count grows by one and each
 * row's data index is its adapter position minus one. The more button's tag stores that data
 * index, so the popup menu reads the right item. The popup lets the user cast the whole list, add
 * one item to the shared playlist queue, or hand the item's file to the owning fragment for
 * deletion.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;
import com.mopub.common.util.Views;

import java.io.File;
import com.bumptech.glide.Glide;

public class AudioListAdapter extends ClickableListAdapter {

    private AudioListFragment listener;
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // The tag is the data index set in fillHolder; with no tag there is no item to open a
            // menu for.
            if (tag == null) return;
            final int position = (int)tag;
            final MediaItem item = (MediaItem) getItem(position);
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.media_item_popup);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        Analytics.logEvent("audio_list", "more", "cast_to");
                        // Clears the shared queue and refills it with every item in this list
                        // before playing the chosen one, so the queue mirrors this list.
                        PlaylistQueue.getInstance().clearItems();
                        PlaylistQueue.getInstance().addAll(getItems());
                        dispatchSelect(item, true);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.add_queue) {
                        Analytics.logEvent("audio_list", "more", "add_to_queue");
                        addToQueue(item, false);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.delete) {
                        // Passes the item's file to the fragment; the adapter itself does not
                        // remove anything.
                        listener.confirmDelete(new File(item.getFilePath()));
                    }
                    return true;
                }
            });
            popupMenu.show();
            // The play-on-phone entry is hidden after show(); findItem would return null if the
            // inflated menu lacked that id.
            MenuItem playItem = popupMenu.getMenu().findItem(com.renrator.cast.xcast.R.id.play_on_phone);
            playItem.setVisible(false);
        }
    };

    /**
     * Optional view placed at adapter position 0; null means there is no header row and no index
     * shift.
     */
    private View headerView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public AudioListAdapter(AudioListFragment fragmentListener) {
        listener = fragmentListener;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int position) {
        final int type = getItemViewType(position);
        // Example with a header: adapter position 3 maps to data item 2; without a header it maps
        // to item 3.
        if (type == 1) {
            final MediaItem item = (MediaItem) getItem(headerView == null ? position : position -1);
            // Glide.with the fragment ties the image load to that fragment's lifecycle; the
            // placeholder shows until the art arrives.
            Glide.with(listener)
                    .load(MediaTitleHelper.getAlbumArtUri(item.getMediaStoreId()))
                    .placeholder(com.renrator.cast.xcast.R.drawable.place_holder)
                    .centerCrop()
                    .fitCenter()
                    .into(holder.findImageView(com.renrator.cast.xcast.R.id.cover));
            holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(item.getTitle());
            holder.findTextView(com.renrator.cast.xcast.R.id.subtitle).setText(((AudioMedia) item).getArtist());
            holder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(headerView == null ? position : position -1);
            holder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
        } else if (type == 0){
            // Nothing to do without a header, or when the header already sits in this holder.
            // Otherwise it is detached from any previous parent first, because a view can have
            // only one parent and addView would throw.
            if (headerView == null || headerView.getParent() == holder.itemView) return;
            Views.removeFromParent(headerView);
            ((ViewGroup)holder.itemView).removeAllViews();
            ((ViewGroup)holder.itemView).addView(headerView);
        }
    }

    private void addToQueue(MediaItem item, boolean removeOld) {
        // Adding starts playback only when the queue was empty; otherwise the item is appended and
        // a toast confirms it.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(item);
            dispatchSelect(item, removeOld);
            return;
        }
        PlaylistQueue.getInstance().add(item);
        ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
    }

    private void dispatchSelect(MediaItem item, boolean removeOld) {
        // Without a fragment the selection is dropped.
        if (listener == null) return;
        listener.playItem(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 gets the container layout that will host the header; every other type gets a
        // normal audio row.
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.renrator.cast.xcast.R.layout.video_folder_list_ad_container, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header row when one is set.
        return headerView == null ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with a header present is type 0. Every other position, including 0
        // without a header, is an audio row (type 1).
        return position == 0 && headerView != null ? 0 : 1;
    }
}
