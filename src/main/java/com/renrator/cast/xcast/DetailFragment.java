/*
 * Shows the photos of the shared MediaQueue in a ViewPager and in a four-column thumbnail grid,
 * and casts the selected photo through MediaPlayerManager. Every way of choosing a photo goes
 * through castImage: opening it from the arguments, a thumbnail tap, a slideshow step, or a page
 * turn that does not match the queue's selection. castImage marks the photo selected in
 * MediaQueue, lines up the pager and grid through showSelected, and starts playback. The slideshow
 * is a self-reposting Runnable on a Handler, and both stopSlideshow and onDestroyView remove it.
 */
package com.renrator.cast.xcast;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.player.MediaItemProxy;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayCallback;
import com.renrator.cast.xcast.player.PlayerListener;
import com.renrator.cast.xcast.player.PlayerState;

import unnamed.BaseFragment;
import unnamed.ClickableListAdapter;
import unnamed.ImageThumbnailAdapter;
import unnamed.ImagePagerAdapter;
import unnamed.MediaItem;
import unnamed.MediaQueue;

/**
 * Photo screen of the player: shows the photos of the image queue (MediaQueue) as pages and as a
 * grid of thumbnails, and casts the one chosen to the TV (displayImage); the slideshow casts the
 * next photo every 5 seconds.
 */
public class DetailFragment extends BaseFragment implements PlayerListener, ClickableListAdapter.ItemClickListener,
        View.OnClickListener {
    /**
     * In milliseconds. It is the delay before the first slideshow step and the delay between later
     * steps.
     */
    private static final long SLIDESHOW_INTERVAL_MS = 5000;

    private ViewPager pager;
    private ImageThumbnailAdapter thumbnailAdapter;
    private TextView slideshowButton;
    /**
     * Bound to the looper of the thread that creates the fragment, so the slideshow steps run on
     * that thread.
     */
    private final Handler slideshowHandler = new Handler();
    private boolean slideshowRunning;
    /**
     * Each run casts the queue's next item and posts itself again, so the show goes on until its
     * callbacks are removed. If next() returns null, nothing is cast, but the next step is still
     * scheduled.
     */
    private final Runnable slideshowStep = new Runnable() {
        @Override
        public void run() {
            castImage(MediaQueue.getInstance().next());
            slideshowHandler.postDelayed(this, SLIDESHOW_INTERVAL_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so stop events finish the host only while
        // this view exists.
        MediaPlayerManager.getInstance().addListener(this);
        slideshowButton = (TextView) view.findViewById(R.id.slideshow);
        slideshowButton.setOnClickListener(this);
        view.findViewById(R.id.stop).setOnClickListener(this);

        Bundle args = getArguments();
        MediaItem item = args == null ? null : (MediaItem) args.getSerializable("data");
        // When refresh is true, the screen shows the queue as it stands: the item argument is not
        // queued or cast again, and only the current selection is shown.
        boolean refresh = args != null && args.getBoolean("refresh");
        if (!refresh && item != null) {
            // A photo opened on its own is queued, so the screen always shows what is cast.
            MediaQueue.getInstance().addItem(item);
            MediaQueue.getInstance().setSelected(item);
        }

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        RecyclerView thumbnails = (RecyclerView) view.findViewById(R.id.recyclerView);
        thumbnails.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        thumbnailAdapter = new ImageThumbnailAdapter(getActivity());
        thumbnailAdapter.setItems(MediaQueue.getInstance().copyItems());
        thumbnailAdapter.setItemClickListener(this);
        thumbnails.setAdapter(thumbnailAdapter);
        int selected = MediaQueue.getInstance().getSelectedIndex();
        // A negative index means nothing is selected, and the pager stays on its first page.
        if (selected >= 0) {
            // Jumps without animation while the screen opens. Later moves made in showSelected are
            // animated.
            pager.setCurrentItem(selected, false);
        }
        // The listener is added after the first setCurrentItem, so opening the screen does not
        // cast the initial page a second time.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages turned by castImage itself are already on the TV.
                if (position != MediaQueue.getInstance().getSelectedIndex()) {
                    castImage(MediaQueue.getInstance().getItem(position));
                }
            }
        });

        if (!refresh && item != null) {
            // castImage also calls showSelected, so only the other branch needs to call it
            // directly.
            castImage(item);
        } else {
            showSelected();
        }
    }

    /** Makes the photo the selected one, shows it and sends it to the TV through the stream server. */
    private void castImage(MediaItem item) {
        // Nothing happens for a null item or while isActive() is false. A slideshow step whose
        // next() gave null ends here.
        if (item == null || !isActive()) {
            return;
        }
        MediaQueue.getInstance().setSelected(item);
        showSelected();
        // The player is set to IDLE before play and moves to PLAYING only in onSuccess. A failed
        // play leaves it at IDLE.
        MediaPlayerManager.getInstance().setMedia(new MediaItemProxy(item));
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        MediaPlayerManager.getInstance().play(new PlayCallback() {
            @Override
            public void onSuccess() {
                MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }

    private void showSelected() {
        MediaItem selected = MediaQueue.getInstance().getSelected();
        int index = MediaQueue.getInstance().getSelectedIndex();
        // The pager moves only when its page differs from the selection. When the page listener
        // then fires, the indices match, so it does not cast again.
        if (index >= 0 && pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, true);
        }
        // The thumbnail grid is redrawn in full after every change of selection.
        thumbnailAdapter.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        // The title is set only when the host is a ControlActivity with a selected photo.
        if (selected != null && activity instanceof ControlActivity) {
            ((ControlActivity) activity).getSupportActionBar().setTitle(selected.getTitle());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The grid position indexes the adapter's own item list.
        castImage((MediaItem) thumbnailAdapter.getItem(position));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slideshow) {
            if (slideshowRunning) {
                stopSlideshow();
            } else {
                slideshowRunning = true;
                slideshowButton.setText(R.string.stop_slideshow);
                // The first step comes one interval after the press, not at once. Pressed at 0 s,
                // the show casts at 5 s, 10 s, 15 s and so on.
                slideshowHandler.postDelayed(slideshowStep, SLIDESHOW_INTERVAL_MS);
            }
        } else if (v.getId() == R.id.stop) {
            // Stops the slideshow before playback ends, so no pending step casts afterwards. Then
            // the host closes.
            stopSlideshow();
            ((ControlActivity) getActivity()).stopPlayback();
            getActivity().finish();
        }
    }

    private void stopSlideshow() {
        slideshowRunning = false;
        slideshowHandler.removeCallbacks(slideshowStep);
        slideshowButton.setText(R.string.slideshow);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending step so that castImage is not called after the view is gone.
        slideshowHandler.removeCallbacks(slideshowStep);
        MediaPlayerManager.getInstance().removeListener(this);
    }

    @Override
    public void onPlaybackStopped() {
        // The host is finished only while isActive() holds.
        if (isActive()) {
            getActivity().finish();
        }
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onBuffering() {
    }
}
