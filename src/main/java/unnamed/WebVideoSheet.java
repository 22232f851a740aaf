/*
 * Shows the shared PlayList of media items in a popup list and forwards taps on rows. show()
 * registers the sheet as a PlayList observer and builds the popup on first call, with subclasses
 * supplying the Popup through createDialog, or only refreshes content when it is already visible;
 * update() and refresh() rebind the rows when the list changes. updateContent swaps the content
 * frame among a loading page, a refresh page after a 10-second timeout, and the list page,
 * depending on whether the playlist is empty. Rows are highlighted when they match the selected
 * URL, and their mime label is tinted by what the current DLNA or Chromecast route can handle.
 * release() unregisters the observer and dismisses the popup, and dismissal notifies the
 * CloseListener and cancels pending timers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.view.MyLinearLayoutManager;
import com.renrator.cast.xcast.view.Popup;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebVideoSheet implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Popup.PopupDismissListener, Observer
{
    /**
     * Created once in the constructor and reused across popups; it reads its rows straight from
     * PlayList.
     */
    private VideoListAdapter adapter;
    private Popup popup;
    protected Context context;
    private View expandView;
    private SwitchCompat switchButton;
    private CloseListener closeListener;
    /**
     * Main-thread handler for the loading timeout; replaced on each empty-playlist update and
     * cleared on dismissal.
     */
    Handler handler;
    private ItemClickListener itemClickListener;
    private View recyclerPage;
    private View loadingPage;
    private View refreshPage;
    private FrameLayout contentFrame;
    private RecyclerView recyclerView;

    /**
     * Mime substrings for DLNA routes, matched with contains, so video/webm matches webm.
     */
    private static Vector<String> supportedMimes = new Vector<String>();
    /**
     * Smaller set used for Chromecast routes.
     */
    private static Vector<String> playableMimes = new Vector<String>();
    /**
     * Resolution labels ending in p that are displayed; any other p label is hidden.
     */
    private static HashSet<String> knownResolutions = new HashSet<String>();

    static
    {
        supportedMimes.add("3gp");
        supportedMimes.add("webm");
        supportedMimes.add("application/x-mpegurl");
        playableMimes.add("3gp");
        playableMimes.add("webm");

        knownResolutions.add("2160p");
        knownResolutions.add("1080p");
        knownResolutions.add("720p");
        knownResolutions.add("540p");
        knownResolutions.add("480p");
        knownResolutions.add("360p");
        knownResolutions.add("240p");
        knownResolutions.add("144p");
    }

    /**
     * Captures the first WxH or 3-4 digit p token; for example "video 1280x720 hd" yields 1280x720
     * and "clip_720p.mp4" yields 720p.
     */
    private Pattern resolutionPattern = Pattern.compile(".*?(\\d{3,4}x\\d{3,4}|\\d{3,4}p).*");

    @Override
    public void onPopupDismissed(Popup popup)
    {
        if(closeListener != null)
        {
            closeListener.onClose(this);
        }

        if(handler != null)
        {
            // Removes a pending switch to the refresh page so it cannot fire after the popup is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setCloseListener(CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    @Override
    public void onClick(View v)
    {
        // Before show() has built the views there is no expandable section to toggle.
        if(expandView == null)
        {
            return;
        }

        expandView.setVisibility(expandView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Records that the user changed the switch, so later shows load the saved value instead of
        // defaulting to checked.
        AppPrefs.saveBoolean("adjusted", true);
        Analytics.logEvent("web_select_resolution", "stable_mode/" + (isChecked ? "on" : "off"));
        InstaPrefs.getPrefs(MyApplication.getAppContext()).edit().putBoolean("remember_route", isChecked).apply();
    }

    public void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public WebVideoSheet(Context context)
    {
        this.context = context;
        adapter = new VideoListAdapter();

    }

    public void show(String selectedUrl)
    {
        PlayList.getInstance().addObserver(this);
        // Already visible: only refresh the page and rows; selectedUrl is applied only when the
        // popup is built below.
        if(popup != null && popup.isShowing())
        {
            updateContent();

            if(adapter != null)
            {
                // Clearing the recycled pool makes the list create fresh row views instead of
                // reusing old ones.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            return;
        }

        // Building the popup needs a live Activity; a missing, finishing or destroyed one returns
        // without showing anything.
        if(context == null || !(context instanceof Activity) || ((Activity)context).isFinishing() || ((Activity)context).isDestroyed())
            return;

        View contentView = View.inflate(context, R.layout.web_video_bottom_sheet, null);
        popup = createDialog();
        popup.setContentView(contentView);

        contentFrame = (FrameLayout) contentView.findViewById(R.id.content_page);
        // The list, loading and refresh pages are inflated once per popup and swapped inside
        // contentFrame by updateContent.
        recyclerPage = View.inflate(context, R.layout.web_video_select_recycler_page, null);
        recyclerView = (RecyclerView) recyclerPage.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if(adapter != null)
        {
            adapter.setSelectedUrl(selectedUrl);
        }

        recyclerView.setAdapter(adapter);

        loadingPage = View.inflate(context, R.layout.web_video_select_loading_page, null);
        refreshPage = View.inflate(context, R.layout.web_video_select_refresh_page, null);

        View faqView = contentView.findViewById(R.id.faq);
        faqView.setOnClickListener(this);
        expandView = contentView.findViewById(R.id.exp);
        switchButton = (SwitchCompat) contentView.findViewById(R.id.switch_button);

        // Until the user has touched the switch it starts checked; afterwards it shows the saved
        // remember_route value.
        if(!AppPrefs.loadBoolean("adjusted", false))
        {
            switchButton.setChecked(true);
        } else
        {
            switchButton.setChecked(InstaPrefs.getPrefs(MyApplication.getAppContext()).getBoolean("remember_route", false));
        }

        // Attached after setChecked so the initial state does not fire onCheckedChanged and mark
        // the switch as adjusted.
        switchButton.setOnCheckedChangeListener(this);
        popup.show();
        popup.setOnDismissListener(this);
        // Picks the first page; this needs contentFrame and the pages assigned above.
        updateContent();
    }

    @Override
    public void update(Observable observable, Object o)
    {
        // Called by PlayList when it changes; rebinds all rows.
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }

    public void refresh()
    {
        updateContent();
        Log.i("jfjslfj","refresh: adapter not called..............");
        if(adapter != null)
        {
            if(recyclerView != null)
            {
                recyclerView.getRecycledViewPool().clear();
            }

            Log.i("jfjslfj","refresh: adapter called..............");
            adapter.notifyDataSetChanged();
        }
    }

    public void release()
    {
        // Stops playlist notifications before dismissing the popup.
        PlayList.getInstance().deleteObserver(this);

        if(popup != null)
        {
            popup.dismiss();
        }
    }

    /**
     * Rows come from PlayList by position, so count and content reflect the shared list at bind
     * time.
     */
    private class VideoListAdapter extends RecyclerView.Adapter implements View.OnClickListener
    {

        /**
         * URL of the row to highlight; set only when the popup is first built.
         */
        private String selectedUrl;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createItem(parent, viewType);
        }

        public void setSelectedUrl(String url)
        {
            this.selectedUrl = url;
        }

        public ItemViewHolder createItem(ViewGroup parent, int viewType)
        {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.web_video_item, parent, false));
        }

        public void bindItem(ItemViewHolder viewHolder, int position)
        {
            WebMediaItem mediaItem = PlayList.getInstance().getItem(position);

            if(mediaItem == null)
            {
                return;
            }

            // A row is highlighted when its URL equals selectedUrl or when selectedUrl contains
            // the item's remote playlist name from MediaTitleHelper.
            if(selectedUrl != null && (selectedUrl.equals(mediaItem.getUrl()) || selectedUrl.contains(MediaTitleHelper.buildRemotePlaylistName(mediaItem))))
            {
                viewHolder.getItemView().setBackgroundColor(Color.argb(50, 252, 151, 34));
            } else
            {
                // Reset explicitly because row views are recycled and may still carry the
                // highlight.
                viewHolder.getItemView().setBackgroundColor(Color.TRANSPARENT);
            }

            // Concatenating with an empty string shows "null" for a null name instead of failing.
            viewHolder.findTextView(R.id.title).setText("" + mediaItem.getName());
            String mime = mediaItem.getMime();
            // Audio mimes get the audio placeholder and drop the "audio/" prefix, e.g. audio/mp4
            // shows mp4.
            if(mime != null && mime.contains("audio"))
            {
                viewHolder.findImageView(R.id.cover).setImageResource(R.drawable.web_audio_place_holder);
                viewHolder.findTextView(R.id.mime_type).setText(mime.equals("application/x-mpegurl") ? "m3u8" : mime.substring("audio/".length()));
            } else
            {
                viewHolder.findImageView(R.id.cover).setImageResource(R.drawable.web_video_place_holder);
                // For example video/webm shows webm, application/x-mpegurl shows m3u8 and a null
                // mime shows nothing.
                viewHolder.findTextView(R.id.mime_type).setText(mime == null ? "" : mime.equals("application/x-mpegurl") ? "m3u8" : mime.substring("video/".length()));
            }

            // The label is tinted when the active route can take this format: DLNA checks the
            // wider supported list, Chromecast the playable list.
            if((isDlnaRoute() && isSupportedMime(mediaItem)) || (isChromecastRoute() && isPlayableMime(mediaItem)))
            {
                viewHolder.findTextView(R.id.mime_type).setTextColor(Color.parseColor("#e8430a"));
            } else
            {
                viewHolder.findTextView(R.id.mime_type).setTextColor(Color.BLACK);
            }

            // Labels ending in p are shown only if known, e.g. 720p shows but 999p is hidden; WxH
            // labels such as 1280x720 are always shown; each branch sets visibility because views
            // are recycled.
            if(mediaItem.getResolution() != null && extractResolution(mediaItem.getResolution()) != null)
            {
                String res = extractResolution(mediaItem.getResolution());

                if(res.endsWith("p"))
                {
                    if(isKnownResolution(res))
                    {
                        viewHolder.findTextView(R.id.resolution).setVisibility(View.VISIBLE);
                        viewHolder.findTextView(R.id.resolution).setText(res);
                    } else
                    {
                        viewHolder.findTextView(R.id.resolution).setVisibility(View.GONE);
                    }
                } else
                {
                    viewHolder.findTextView(R.id.resolution).setVisibility(View.VISIBLE);
                    viewHolder.findTextView(R.id.resolution).setText(res);
                }

            } else
            {
                viewHolder.findTextView(R.id.resolution).setVisibility(View.GONE);
            }

            viewHolder.getItemView().setTag(mediaItem);
            viewHolder.getItemView().setOnClickListener(this);
        }

        @Override
        public int getItemCount()
        {
            return PlayList.getInstance().getCount();
        }

        @Override
        public void onClick(View v)
        {
            // Rows get their WebMediaItem as a tag in bindItem.
            Object dataTag = v.getTag();
            if(dataTag == null)
                return;

            if(dataTag instanceof WebMediaItem)
            {
                if(itemClickListener != null)
                {
                    // The index is looked up in PlayList at click time rather than taken from the
                    // bind position.
                    itemClickListener.onItemClick(WebVideoSheet.this, (WebMediaItem) dataTag, PlayList.getInstance().indexOf((WebMediaItem) dataTag));
                }
            }
        }
    }

    private boolean isSupportedMime(WebMediaItem mediaItem)
    {
        String mime = mediaItem.getMime();
        if(mime != null)
        {
            // Substring match, so application/x-mpegurl and video/3gpp both qualify.
            for(String supportedType : supportedMimes)
            {
                if(mime.contains(supportedType))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isPlayableMime(WebMediaItem mediaItem)
    {
        String mime = mediaItem.getMime();
        if(mime != null)
        {
            for(String supportedType : playableMimes)
            {
                if(mime.contains(supportedType))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isDlnaRoute()
    {
        return MediaPlayerManager.getInstance().isDlna();
    }

    private boolean isChromecastRoute()
    {
        return MediaPlayerManager.getInstance().isChromecast() ;
    }

    private String extractResolution(String text)
    {
        if(text != null)
        {
            Matcher matcher = resolutionPattern.matcher(text);

            // The pattern has one group, which holds the matched token.
            if(matcher.find() && matcher.groupCount() > 0)
            {
                return matcher.group(1);
            }
        }
        return null;
    }

    private boolean isKnownResolution(String resolutionText)
    {
        return resolutionText != null && knownResolutions.contains(resolutionText);
    }

    private void updateContent()
    {
        // Does nothing until show() has built the popup's views.
        if(contentFrame == null)
            return;
        if(PlayList.getInstance().isEmpty())
        {
            // Empty playlist: show the loading page and restart the timeout.
            contentFrame.removeAllViews();
            contentFrame.addView(loadingPage);

            // Cancels any earlier timeout so only one is pending.
            if(handler != null)
            {
                handler.removeCallbacksAndMessages(null);
            }

            // switch to the refresh page if nothing shows up within 10 seconds
            handler = new Handler(Looper.getMainLooper());
            // Fires 10000 ms after the latest empty update unless a non-empty update or dismissal
            // removes it first.
            handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        handler.removeCallbacksAndMessages(null);
                                        contentFrame.removeAllViews();
                                        contentFrame.addView(refreshPage);
                                    }
                                }
                    , 10000);
        } else
        {
            // Items exist, so the pending switch to the refresh page is cancelled.
            if(handler != null)
            {
                handler.removeCallbacksAndMessages(null);
            }

            // Already showing the list: the frame is left alone so its views and scroll position
            // survive.
            if(contentFrame.getChildCount() > 0)
            {
                if(contentFrame.getChildAt(0) == recyclerPage)
                {
                    return;
                }
            }

            contentFrame.removeAllViews();
            contentFrame.addView(recyclerPage);
        }
    }

    /**
     * Supplies the Popup; called each time show builds a new one.
     */
    protected abstract Popup createDialog();

    public interface CloseListener
    {
        /**
         * Called from onPopupDismissed.
         */
        void onClose(WebVideoSheet bottomSheet);
    }

    public interface ItemClickListener
    {
        /**
         * Receives the tapped item and its current PlayList index.
         */
        void onItemClick(WebVideoSheet bottomSheet, WebMediaItem item, int index);
    }
}
