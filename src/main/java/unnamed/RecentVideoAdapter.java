/*
 * Shows playback history as one flat list that mixes Long day keys, drawn as date headers, with
 * RecentStore.RecentItem rows; getItemViewType picks layout 1 for a Long and 0 otherwise. Each
 * row's more button opens a popup to remove the entry from history, delete the file at its path,
 * or add it to the playback queue. Removal edits the list from getItems in place and keeps
 * historyMap in step, dropping a day's header once its last item goes. It then updates RecentStore
 * and notifies the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.PremiumActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.RecentVideoActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RecentVideoAdapter extends ClickableListAdapter {
    private RecentVideoActivity activity;
    private Locale locale;
    /**
     * Maps day-start millis to that day's recent items; removeItem looks entries up with
     * AppUtils.getDayStartMillis, so keys are expected in that form.
     */
    private Map<Long, ArrayList<RecentStore.RecentItem>> historyMap;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RecentVideoAdapter(RecentVideoActivity activity) {
        this.activity = activity;
        // Header dates are formatted in this locale, resolved once from the language preference
        // when the adapter is built.
        locale = CursorUtils.toLocale(activity, InstaPrefs.getLanguage(activity));
    }

    public void setHistory(Map<Long, ArrayList<RecentStore.RecentItem>> historyMap) {
        this.historyMap = historyMap;
    }

    @Override
    protected void fillHolder(ItemViewHolder viewHolder, int position) {
        Object item = getItem(position);
        if (item instanceof Long) {
            String prefix = "";
            long now = System.currentTimeMillis();
            Long itemDate = (Long) item;
            // A header for today reads the today label, a dash and the medium date, and one for
            // the day before now gets the yesterday label instead. Older days show only the date.
            if (AppUtils.isSameDay(now, itemDate)) {
                prefix = activity.getString(R.string.today) + " - ";
            } else if (AppUtils.isSameDay(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, itemDate)) {
                prefix = activity.getString(R.string.yesterday) + " - ";
            }

            String dateFull = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(itemDate));
            viewHolder.findTextView(R.id.time).setText(prefix + dateFull);
        } else {
            final RecentStore.RecentItem recent = (RecentStore.RecentItem) item;
            Glide.with(activity).load(recent.path)
                    .transform(new BitmapTransformation[]{
                            new RoundedCornersTransformation(activity, DisplayUtils.dpToPx(activity, 2f), 0)})
                    .placeholder(R.drawable.web_video_place_holder_recent)
                    .crossFade()
                    .into(viewHolder.findImageView(R.id.cover));

            viewHolder.findTextView(R.id.title).setText(((RecentStore.RecentItem) item).title);
            String extension = "";
            // The extension is the MIME subtype, e.g. video/mp4 gives mp4, while the HLS playlist
            // type is shown as m3u8. A null MIME, or one without a slash, leaves it blank.
            if ("application/x-mpegurl".equals(recent.mime)) {
                extension = "m3u8";
            } else if (recent.mime != null && recent.mime.contains("/")) {
                extension = recent.mime.split("/")[1];
            }

            viewHolder.findTextView(R.id.extra_info).setText(CursorUtils.formatDuration(((RecentStore.RecentItem) item).duration) + "   " +  extension + "  " + (recent.resolution == null ? "" : recent.resolution));
            // A path starting with / is treated as a local file and gets the local icon; anything
            // else gets the web icon.
            viewHolder.findImageView(R.id.hint_icon).setImageResource(recent.path != null && recent.path.startsWith("/") ? R.drawable.ic_icon_local : R.drawable.ic_icon_web_white);

            // The listener is replaced on every bind, so a recycled button acts on the item it now
            // shows.
            viewHolder.findView(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, recent);
                }
            });
        }
    }

    private void showItemMenu(View v, final RecentStore.RecentItem item) {
        PopupMenu menu = new PopupMenu(activity, v);
        menu.getMenuInflater().inflate(R.menu.recent_video_popup, menu.getMenu());
        menu.show();
        // The add-to-queue entry is only visible for local paths, those starting with /.
        MenuItem addToQueueItem = menu.getMenu().findItem(R.id.add_to_queue);
        if (addToQueueItem != null) {
            addToQueueItem.setVisible(item.path != null && item.path.startsWith("/"));
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Remove and delete skip the purchase check below. Other actions need premium
                // status or an item time from today; otherwise the premium screen opens and the
                // click is reported as unhandled.
                if (menuItem.getItemId() == R.id.clear_history) {
                    removeItem(item);
                    return true;
                } else if (menuItem.getItemId() == R.id.delete) {
                    requestDelete(item);
                    return true;
                }

                boolean canChoose = PurchaseChecker.isPremiumOrRecent() || AppUtils.isSameDay(System.currentTimeMillis(), item.time);
                if (!canChoose) {
                    PremiumActivity.start(activity);
                    return false;
                }
                if (menuItem.getItemId() == R.id.add_to_queue) {
                    addToQueue(item);
                }

                return true;
            }
        });
    }

    /**
     * Copies the recent item's title, path, MIME type, resolution and duration into a MediaFile.
     */
    public static MediaFile toMediaFile(RecentStore.RecentItem item) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.setTitle(item.title);
        mediaFile.setFilePath(item.path);
        mediaFile.setMimeType(item.mime);
        mediaFile.setResolution(item.resolution);
        mediaFile.setDuration(item.duration);
        return mediaFile;
    }

    private void addToQueue(RecentStore.RecentItem item) {
        MediaFile mediaFile = toMediaFile(item);

        // When the queue is empty the item is opened directly instead of being queued; otherwise
        // it is appended and a toast confirms.
        if (PlaylistQueue.getInstance().isEmpty()) {
            if (activity != null) {
                activity.openItem(mediaFile);

            }
        } else {
            PlaylistQueue.getInstance().add(mediaFile);
            ToastUtils.show(R.string.added_to_queue);
        }
    }

    public void removeItem(final RecentStore.RecentItem item) {
        ArrayList<Object> items = getItems();
        items.remove(item);
        if (historyMap != null && item != null) {
            // The day key comes from the item's time. Once the item is gone, an emptied day is
            // dropped from the map and its Long header from the list, e.g. removing a day's only
            // item removes two rows.
            Long currentCate = AppUtils.getDayStartMillis(item.time);
            ArrayList<RecentStore.RecentItem> historyItems = historyMap.get(currentCate);
            historyItems.remove(item);

            if (historyItems.isEmpty()) {
                historyMap.remove(currentCate);
                for (int i = 0; i < items.size(); i++) {
                    Object next = items.get(i);
                    if (next instanceof Long && ((Long) next).longValue() == currentCate.longValue()) {
                        items.remove(next);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
        // The entry is also removed from stored history through a new RecentStore, and then the
        // activity is told the history changed.
        new RecentStore().removeRecent(item);

        if (activity != null) {
            activity.onHistoryChanged();
        }
    }

    private void requestDelete(RecentStore.RecentItem item) {
        // This targets the file at the item's path; the history entry itself is not removed here.
        confirmDelete(new File(item.path));
    }

    public void confirmDelete(final File file) {
        // A dialog cannot be shown for an activity that is finishing or destroyed, so the request
        // is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(activity).setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getFileDeleter().deleteFile(file);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_time_item, parent, false);
            return new ItemViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof Long) {
            return 1;
        }
        return 0;
    }
}
