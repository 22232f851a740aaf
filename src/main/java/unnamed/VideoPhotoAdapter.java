/*
 * Shows local media files as list rows with a cover, title, duration and size line, behind an
 * optional header view at position 0. Header rows (type 0) use the header container layout and
 * host the shared header view, while media rows (type 1) use the photo list item layout. Each
 * row's more button carries its data index and opens a popup to queue the item, play it on the
 * phone, cast the whole list, or delete the file through the fragment.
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

/**
 * Same header and position rules as VideoGridAdapter, with an extra text line built from
 * getExtension, getHeight and getWidth.
 */
public class VideoPhotoAdapter extends HeaderAdapter {
    private VideoListFragment listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VideoPhotoAdapter(VideoListFragment listener) {
        this.listener = listener;
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 1) {
            // The header takes position 0, so with a header, adapter position p shows data item p
            // - 1, e.g. position 1 shows item 0.
            final MediaItem mediaItem = getItem((getHeaderView() == null ? position : position - 1));
            Glide.with(listener).load(Uri.fromFile(new File(mediaItem.getFilePath())))
                    .placeholder(com.renrator.cast.xcast.R.drawable.place_holder)
                    .crossFade()
                    .centerCrop()
                    .into(viewHolder.findImageView(com.renrator.cast.xcast.R.id.cover));

            viewHolder.findTextView(com.renrator.cast.xcast.R.id.title).setText(mediaItem.getTitle());
            // Both this duration cast and the one below assume each MediaItem here is a MediaFile.
            viewHolder.findTextView(com.renrator.cast.xcast.R.id.duration).setText(CursorUtils.formatDuration(((MediaFile) mediaItem).getDuration()));
            MediaFile mediaFile = (MediaFile) mediaItem;
            // Joins the extension, height and width as "ext HxW"; a null extension shows as "null".
            viewHolder.findTextView(com.renrator.cast.xcast.R.id.resolution).setText(mediaFile.getExtension() + " " + mediaFile.getHeight() + "x" + mediaFile.getWidth());

            // The more button's tag is the data index. The base click tag on itemView stays the
            // adapter position, which still counts the header.
            viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(getHeaderView() != null ? position - 1 : position);
            viewHolder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
        } else if (getItemViewType(position) == 0) {
            // The header is reparented only when it is not already inside this holder. A view may
            // have a single parent, so it is removed from any previous one and the container is
            // cleared first.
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
            // A tag outside the list makes getItem return null.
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
                        // Playback starts from the whole list at the tapped data index.
                        MediaTitleHelper.startPlayer(getItems(), (int) tag, listener.getActivity());
                        Analytics.logEvent("video_list", "more", "play_on_phone");
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        Analytics.logEvent("video_list", "more", "cast_to");
                        // Casting clears the queue, fills it with every item of this list, then
                        // opens the tapped one.
                        PlaylistQueue.getInstance().clearItems();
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
        // With an empty queue the item is both queued and opened; otherwise it is queued and a
        // toast confirms.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(mediaItem);
            notifyListener(mediaItem, showInClickOrCloud);
        } else {
            PlaylistQueue.getInstance().add(mediaItem);
            ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
        }
    }

    private void notifyListener(MediaItem mediaItem, boolean showInClickOrCloud) {
        // With no fragment the item is queued but nothing opens.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.video_photo_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 becomes the header, and only when a header view is set.
        if (getHeaderView() != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // The header adds one row to the base count, e.g. 5 files with a header give 6 rows.
        return getHeaderView() == null ? super.getItemCount() : super.getItemCount() + 1 ;
    }
}
