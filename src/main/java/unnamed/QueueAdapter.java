/*
 * Shows the playback queue, with a cover, title, drag handle and clear button on each row.
 * fillHolder checks the row at PlaylistQueue's current index, tints the row whose file path
 * matches MediaPlayerManager's current media, and tags the handle and the clear button with their
 * holder. Touching the handle starts an ItemTouchHelper drag of that holder. A clear removes the
 * item from its queue and tells the PlaybackQueueDialog to update its count, and any other click
 * goes to the inherited row handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlaybackQueueDialog;
import com.renrator.cast.xcast.R;

import java.io.File;
import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class QueueAdapter extends ClickableListAdapter implements View.OnTouchListener {
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
    /**
     * Set after construction. Until it is set, touches on the handle are consumed but start no
     * drag.
     */
    private ItemTouchHelper touchHelper;
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }
    private PlaybackQueueDialog playbackListener;
    public QueueAdapter(Context context, PlaybackQueueDialog playbackListener) {
        this.context = context;
        this.playbackListener = playbackListener;
    }
    @Override
    protected void fillHolder(ItemViewHolder holder, int pos) {
        MediaItem item = (MediaItem) getItem(pos);

        CheckedTextView textView = (CheckedTextView) holder.findTextView(R.id.title);
        textView.setText(item.getTitle());
        // The checked state follows the row position, so it is right only while the list order
        // matches PlaylistQueue's order.
        textView.setChecked(pos == PlaylistQueue.getInstance().getCurrentIndex());

        // item types: 1 music, 0 local video, 2 image
        if (item.getType() == 1) {
            // Music covers come from the album art for the item's media store id.
            Glide.with(context).load(MediaTitleHelper.getAlbumArtUri(item.getMediaStoreId())).centerCrop().placeholder(com.renrator.cast.xcast.R.drawable.place_holder).crossFade().into(holder.findImageView(com.renrator.cast.xcast.R.id.cover));
        } else if (item.getType() == 0) {
            Glide.with(context).load(Uri.fromFile(new File(item.getFilePath()))).placeholder(com.renrator.cast.xcast.R.drawable.place_holder).centerCrop().crossFade().into(holder.findImageView(com.renrator.cast.xcast.R.id.cover));
        } else if (item.getType() == 2) {
            Glide.with(context).load(item.getFilePath()).centerCrop().placeholder(com.renrator.cast.xcast.R.drawable.place_holder).crossFade().into(holder.findImageView(com.renrator.cast.xcast.R.id.cover));
        }

        com.renrator.cast.xcast.player.MediaItem currentMedia = MediaPlayerManager.getInstance().getCurrentMedia();

        // 0 is fully transparent, while the playing item gets an orange tint with alpha 50 out of
        // 255.
        holder.getItemView().setBackgroundColor(currentMedia == null || !item.getFilePath().equals(currentMedia.getId()) ? 0 : Color.argb(50, 252, 151, 34));

        holder.findView(com.renrator.cast.xcast.R.id.drag).setTag(holder);
        holder.findView(com.renrator.cast.xcast.R.id.drag).setOnTouchListener(this);
        // The clear button carries its holder, whose position follows the row through a move.
        holder.findView(com.renrator.cast.xcast.R.id.clear).setTag(holder);
        holder.findView(com.renrator.cast.xcast.R.id.clear).setOnClickListener(this);
    }
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.renrator.cast.xcast.R.layout.queue_item, viewGroup, false));
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }

        // Any touch on the handle, including the first down event, starts the drag, so no long
        // press is needed; the event is consumed either way.
        if (touchHelper != null) {
            touchHelper.startDrag((ItemViewHolder) tag);
        }
        return true;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == com.renrator.cast.xcast.R.id.clear) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            // Read at click time, so a row moved by dragging still removes the item it now shows.
            int pos = ((ItemViewHolder) tag).getAdapterPosition();
            MediaItem item = (MediaItem) getItem(pos);

            if (item == null) {
                return;
            }

            // Images live in MediaQueue, while the others are removed from PlaylistQueue
            // and from the local list as well.
            if (item.getType() == 2) {
                MediaQueue.getInstance().removeItem(item);
            } else {
                PlaylistQueue.getInstance().remove(item);

                ArrayList<MediaItem> items = getItems();
                if (items != null) {
                    items.remove(item);
                }
            }
            // A full refresh rebinds the rows, so their checked states and tags are current after
            // the removal.
            notifyDataSetChanged();
            if (playbackListener != null) {
                playbackListener.updateCount();
            }
        } else {
            // The row's tag is its bind-time position, stale after a move until the row is filled
            // again, so the row's current position is passed on instead.
            view.setTag(((RecyclerView) view.getParent()).getChildAdapterPosition(view));
            super.onClick(view);
        }
    }
}
