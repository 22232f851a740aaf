/*
 * Shows local media files as grid cells, optionally preceded by a header view at position 0 that
 * shifts each data index down by one. getItemViewType returns 0 for the header and 1 for media,
 * and inflateViewHolder and fillHolder both follow it. Each cell's more button carries its data
 * index as a tag. Its popup can queue the item, play the list on the phone, replace the queue with
 * the whole list and open the tapped item, or ask the fragment to confirm deleting the file.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.util.Views;

import java.io.File;
import com.bumptech.glide.Glide;

public class VideoGridAdapter extends HeaderAdapter {
    private VideoListFragment listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VideoGridAdapter(VideoListFragment listener) {
        this.listener = listener;
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 1) {
            // With a header, adapter position 3 shows data item 2; without one, positions and
            // indexes match.
            final MediaItem mediaItem = getItem((getHeaderView() == null ? position : position - 1));
            Glide.with(listener).load(Uri.fromFile(new File(mediaItem.getFilePath())))
                    .placeholder(com.renrator.cast.xcast.R.drawable.place_holder)
                    .crossFade()
                    .centerCrop()
                    .into(viewHolder.findImageView(com.renrator.cast.xcast.R.id.cover));

            viewHolder.findTextView(com.renrator.cast.xcast.R.id.title).setText(mediaItem.getTitle());
            // The duration cast assumes each MediaItem here is a MediaFile.
            viewHolder.findTextView(com.renrator.cast.xcast.R.id.duration).setText(CursorUtils.formatDuration(((MediaFile) mediaItem).getDuration()));

            // The tag is the data index, not the adapter position, so the popup and startPlayer
            // can address getItems directly.
            viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(getHeaderView() != null ? position - 1 : position);
            viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
        } else if (getItemViewType(position) == 0) {
            // The header is moved into this holder only if it isn't already its child. Because a
            // view can have only one parent, it is first detached from any old parent, and the
            // container is emptied.
            if (getHeaderView() != null && getHeaderView().getParent() != viewHolder.itemView) {
                Views.removeFromParent(getHeaderView());
                ((ViewGroup) viewHolder.itemView).removeAllViews();
                ((ViewGroup) viewHolder.itemView).addView(getHeaderView());
            }
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag  == null) {
                return;
            }
            // The tag is the Integer set in fillHolder; getItem returns null for an index outside
            // the list.
            final MediaItem item = getItem((Integer) tag);
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.inflate(com.renrator.cast.xcast.R.menu.media_item_popup);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.add_queue) {
                        Analytics.logEvent("video_list", "more", "add_to_queue");
                        addToQueue(item, false);
                    }else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.play_on_phone) {
                        Analytics.logEvent("video_list", "more", "play_on_phone");
                        MediaTitleHelper.startPlayer(getItems(), (int) tag, listener.getActivity());
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        Analytics.logEvent("video_list", "more", "cast_to");
                        PlaylistQueue.getInstance().clearItems();
                        // Casting replaces the whole queue with this list, then opens the tapped
                        // item.
                        PlaylistQueue.getInstance().addAll(getItems());
                        notifyListener(item, true);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.delete) {
                        listener.confirmDelete(new File(item.getFilePath()));
                    }
                    return true;
                }
            });
            menu.show();
        }
    };

    private void addToQueue(MediaItem mediaItem, boolean showInClickOrCloud) {
        // The first item added to an empty queue is also opened; later additions only show a
        // toast.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(mediaItem);
            notifyListener(mediaItem, showInClickOrCloud);
        } else {
            PlaylistQueue.getInstance().add(mediaItem);
            ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
        }
    }

    private void notifyListener(MediaItem mediaItem, boolean showInClickOrCloud) {
        // Without a fragment nothing is opened, though the item stays queued.
        if (listener == null) {
            return;
        }

        listener.openItem(mediaItem);
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.video_folder_list_ad_container, parent, false);
            return new ItemViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.video_frag_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header, e.g. 10 files give 11 rows.
        return getHeaderView() == null ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderView() != null && position == 0) {
            return 0;
        }
        return 1;
    }
}
