/*
 * Shows video files as text rows in a RecyclerView with an optional header view, such as an ad
 * container, at adapter position 0. When a header is set, the item count gains one slot and row
 * positions are moved back by one to reach the data. Each row's "more" icon stores its data index
 * as a tag. One shared popup listener uses that tag to fetch the item and then queue it, play it
 * on the phone, cast it after loading the whole list into the playlist queue, or ask the fragment
 * to confirm deleting its file.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrator.cast.xcast.R;
import com.mopub.common.util.Views;

import java.io.File;

public class TextListAdapter extends HeaderAdapter {

    /**
     * One listener shared by every row; the tag set in fillHolder is already the data index with
     * the header taken out, so getItem(tag) needs no further shift.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag();
            if (tag == null) {
                return;
            }

            final MediaItem mediaItem = getItem((Integer) tag);
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.media_item_popup);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == com.renrator.cast.xcast.R.id.add_queue) {
                        Analytics.logEvent("video_list", "more", "add_to_queue");
                        enqueueVideo(mediaItem, false);
                    } else if (item.getItemId() == com.renrator.cast.xcast.R.id.play_on_phone) {
                        Analytics.logEvent("video_list", "more", "play_on_phone");
                        // The tag also serves as the start index into the full item list given to
                        // the player.
                        MediaTitleHelper.startPlayer(getItems(), (Integer) tag, fragment.getActivity());
                    } else if (item.getItemId() == com.renrator.cast.xcast.R.id.cast_to) {
                        Analytics.logEvent("video_list", "more", "cast_to");
                        // Replaces the whole playlist queue with the current list before opening
                        // the chosen item.
                        PlaylistQueue.getInstance().clearItems();
                        PlaylistQueue.getInstance().addAll(getItems());
                        notifyVideoSelected(mediaItem, true);
                    } else if (item.getItemId() == com.renrator.cast.xcast.R.id.delete) {
                        fragment.confirmDelete(new File(mediaItem.getFilePath()));
                    }
                    return true;
                }
            });

            popup.show();
        }
    };
    private VideoListFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newViewHolder(parent, viewType);
    }

    public TextListAdapter(VideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int position) {
        // Items are shifted past the header, e.g. with a header set, adapter position 3 shows data
        // item 2.
        if (getItemViewType(position) == 1) {
            MediaItem item = getItem(getHeaderView() == null ? position : position - 1);
            holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(item.getTitle());
            TextView duration = holder.findTextView(com.renrator.cast.xcast.R.id.duration);
            // Every item is cast to MediaFile. The resolution text is extension, height, then
            // width, e.g. "mp4 1080x1920".
            MediaFile videoItem = (MediaFile) item;
            duration.setText(CursorUtils.formatDuration(videoItem.getDuration()));
            holder.findTextView(com.renrator.cast.xcast.R.id.resolution).setText(videoItem.getExtension() + " " + videoItem.getHeight() + "x" + videoItem.getWidth());
            holder.findImageView(com.renrator.cast.xcast.R.id.more).setTag(Integer.valueOf(getHeaderView() != null ? position - 1 : position));
            holder.findImageView(com.renrator.cast.xcast.R.id.more).setOnClickListener(moreClickListener);
        } else if (getItemViewType(position) == 0) {
            // A view can have only one parent, so the header is detached from any earlier holder
            // before it is added here; it is left alone when this holder already contains it.
            if (getHeaderView() != null && getHeaderView().getParent() != holder.itemView) {
                Views.removeFromParent(getHeaderView());
                ((ViewGroup) holder.itemView).removeAllViews();
                ((ViewGroup) holder.itemView).addView(getHeaderView());
            }
        }
    }

    private void enqueueVideo(MediaItem item, boolean playImmediately) {
        // When the queue is empty the item is added and opened at once; otherwise it is appended
        // and a toast confirms it.
        if (PlaylistQueue.getInstance().isEmpty()) {
            PlaylistQueue.getInstance().add(item);
            notifyVideoSelected(item, playImmediately);
        } else {
            PlaylistQueue.getInstance().add(item);
            ToastUtils.show(com.renrator.cast.xcast.R.string.added_to_queue);
        }
    }


    private void notifyVideoSelected(MediaItem item, boolean castImmediately) {
        if (fragment == null)
            return;

        fragment.openItem(item);
    }


    public ItemViewHolder newViewHolder(final ViewGroup parent, final int viewType) {

        // Create a new view.
        View view = null;
        // View type 0 gets the header container layout; every other type gets the text row layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(com.renrator.cast.xcast.R.layout.video_folder_list_ad_container, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(com.renrator.cast.xcast.R.layout.video_text_list_item, parent, false);
        }
        return new ItemViewHolder(view);
    }

    // 0: header ad container, 1: video item
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, and only while a header view is set.
        if (position == 0 && getHeaderView() != null) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when it exists, so the last data item stays reachable at
        // position count - 1.
        if (getHeaderView() == null) {
            return super.getItemCount();
        } else {
            return super.getItemCount() + 1;
        }
    }
}
