/*
 * Lays out a media folder list with fixed rows before the folders. Without an ad view these are a
 * footer-type row and then the recent-added header; with one, the ad row comes first. Folder rows
 * are offset by that number of rows when read from the data. The header compares the media count
 * with a saved count to report how many items are new.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.mopub.common.util.Views;

/**
 * View types: 0 header, 1 folder item, 2 footer, 3 ad container.
 */
public class MediaFolderAdapter extends ClickableListAdapter {
    protected int mediaCount;
    private int lastSeenCount;
    private int mediaType;
    private View adView;

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
        // Media type 1 selects the audio key and any other value the video key, so setMediaType
        // must come first. The saved count defaults to mediaCount, so the first load reports
        // nothing new.
        this.lastSeenCount = DefaultPrefs.loadInt(mediaType == 1 ? "key_audio_new" : "key_video_new", mediaCount);
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int index) {
        switch (getItemViewType(index)) {
            case 0:
                holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(MyApplication.getAppContext().getString(R.string.recent_added));
                holder.findTextView(R.id.num).setText(mediaCount + "");
                // For example, 12 media against a saved 9 shows the added text with 3; a count at
                // or below the saved one shows nothing.
                holder.findTextView(R.id.new_add).setText(mediaCount <= lastSeenCount ? "" : MyApplication.getAppContext().getString(R.string.added, mediaCount - lastSeenCount));
                break;
            case 3:
                // The ad view is moved in only when it sits elsewhere; it is detached from its old
                // parent first because a view can have only one parent.
                if (adView != null && adView.getParent() != holder.itemView) {
                    Views.removeFromParent(adView);
                    ((ViewGroup) holder.itemView).removeAllViews();
                    ((ViewGroup) holder.itemView).addView(adView);
                }
                break;
            case 1:
                // With an ad, position 3 reads data item 0; without one, position 2 does.
                MediaFolder folder = (MediaFolder) getItem(index - (adView == null ? 2 : 3));

                holder.findTextView(com.renrator.cast.xcast.R.id.title).setText(folder.getFolderName());
                holder.findTextView(R.id.num).setText(folder.getMedia().size() + "");
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_header, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_footer, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_list_ad_container, parent, false);
                break;
        }
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (adView == null) {
            if (position == 0) {
                return 2;
            } else if (position == 1) {
                return 0;
            }
        } else {
            if (position == 0) {
                return 3;
            } else if (position == 1) {
                return 2;
            } else if (position == 2) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Empty data gives no rows at all, not even the header or the ad row.
        return dataSize() == 0 ? 0 : dataSize() + (adView == null ? 2 : 3);
    }
}
