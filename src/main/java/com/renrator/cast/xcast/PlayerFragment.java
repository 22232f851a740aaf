/*
 * Runs the phone-side remote-control page for casting: it hands media items to the shared
 * MediaPlayerManager and mirrors that player's state in the cover, title, seek bar, volume pane
 * and loop-mode icon. An item flows through prepareAndPlay, which does type-specific work such as
 * subtitles, history, a resume offer and proxy wrapping, and then into startPlayback.
 * startPlayback starts the item, shows a loading dialog and arms a 15-second buffering check. A
 * successful play, or the manager's onPlay callback, removes both and starts a PositionUpdater,
 * whose onDuration and onPosition callbacks drive the progress bar. Listeners registered in
 * onCreateView are removed in onDestroyView, and the handlers created there must exist before any
 * later method posts to them.
 */
package com.renrator.cast.xcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrator.cast.core.service.capability.VolumeControl;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.ad.NativeBannerAdLoader;
import com.renrator.cast.xcast.glide.CoverUriModel;
import com.renrator.cast.xcast.player.LoopModeController;
import com.renrator.cast.xcast.player.LoopModeController.LoopMode;
import com.renrator.cast.xcast.player.MediaItemProxy;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayCallback;
import com.renrator.cast.xcast.player.PlaybackQueueDialog;
import com.renrator.cast.xcast.player.PlayerListener;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.player.SubtitlePicker;
import com.renrator.cast.xcast.player.VolumeListener;
import com.renrator.cast.xcast.service.BackgroundService;
import com.renrator.cast.xcast.service.PositionListener;
import com.renrator.cast.xcast.service.PositionUpdater;
import com.renrator.cast.xcast.service.ServiceStarter;
import com.renrator.cast.xcast.view.DialogPopupProvider;
import com.renrator.cast.xcast.view.WheelController;
import com.renrator.cast.xcast.view.WheelController.WheelButton;
import com.cc.promote.BannerAd;

import java.io.File;

import unnamed.AppPrefs;
import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.CursorUtils;
import unnamed.DefaultPrefs;
import unnamed.DialogHelper;
import com.bumptech.glide.Glide;
import unnamed.InstaPrefs;
import unnamed.MediaFile;
import unnamed.MediaTitleHelper;
import unnamed.PlayList;
import unnamed.PlaylistQueue;
import unnamed.ProgressStore;
import unnamed.PurchaseChecker;
import unnamed.RecentStore;
import unnamed.RecentStore.RecentItem;
import unnamed.StoragePaths;
import unnamed.SubtitleStore;
import unnamed.WebMediaItem;
import unnamed.WebVideoSheet;

/**
 * The same instance receives player, loop-mode, volume, position and wheel callbacks, so every
 * callback works on the one set of view fields bound in onViewCreated.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LoopModeController.ModeChangeListener, PlayerListener, VolumeListener, PositionListener, WheelController.LongPressListener, WheelController.ClickListener {
    private ImageView repeatModeButton;
    private ImageView coverImage;
    private View volumePane;
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    /**
     * Holds only the buffering timeout, so onPause can clear everything on it without touching
     * volume or seek work.
     */
    private Handler uiHandler;
    /**
     * Used only to schedule hiding the volume pane. Each change clears it first, so only the
     * latest hide is pending.
     */
    private Handler volumeHandler;
    private TextView timePlayedText;
    private TextView timeTotalText;
    private SeekBar progressBar;
    private View anchorView;
    private PositionUpdater positionUpdater;
    private WheelController wheelController;
    private View subtitleButton;
    private ImageView queueButton;
    /**
     * Wall-clock milliseconds of the last forward or rewind tap. Both buttons share it, so a
     * rewind tapped right after a forward falls inside the same batching window.
     */
    long lastTapTime;
    private TextView queueText;
    private AlertDialog loadingDialog;
    /**
     * Counts replays made from the play error callback and is compared against 3 before each new
     * attempt.
     */
    private int playbackRetryCount;
    private SubtitlePicker subtitlePicker;
    /**
     * Milliseconds gathered from quick repeated taps. The delayed seek task sends this sum and
     * then sets it back to zero.
     */
    long pendingSeekOffset;
    private Handler seekHandler;
    /**
     * Volume as a percent from 0 to 100, mirroring the device. A value of 0 makes
     * updateVolumeDisplay ask the device instead of trusting the cached level.
     */
    private int volumeLevel;
    /**
     * Kept in a field so a later start or a successful play can remove the pending timeout.
     */
    private Runnable bufferingTimeoutTask;
    /**
     * Created at most once per fragment instance in onStart and destroyed in onDestroy, not with
     * the view.
     */
    private BannerAd bannerAd;

    @Override
    public void onStart() {
        super.onStart();
        // An existing banner is kept across restarts. When ads are off the field stays null, so a
        // later onStart checks the purchase state again.
        if (this.bannerAd == null) {
            if (!PurchaseChecker.shouldShowAds()) {
                return;
            }
            this.bannerAd = NativeBannerAdLoader.createBanner((ViewGroup) getView().findViewById(R.id.banner_ad_layout));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These registrations are paired with removals in onDestroyView. stopTracking here is
        // paired with startTracking there.
        MediaPlayerManager.getInstance().addListener(this);
        MediaPlayerManager.getInstance().addLoopModeListener(this);
        MediaPlayerManager.getInstance().addVolumeListener(this);
        MediaPlayerManager.getInstance().stopTracking();
        // The handlers are made here, before onViewCreated and any click can post to them.
        this.uiHandler = new Handler();
        this.volumeHandler = new Handler();
        this.seekHandler = new Handler();
        return inflater.inflate(R.layout.mediaplayer_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.stop).setOnClickListener(this);
        this.coverImage = (ImageView) view.findViewById(R.id.cover);
        this.subtitleButton = view.findViewById(R.id.subtitle);
        this.subtitleButton.setOnClickListener(this);
        this.queueButton = (ImageView) view.findViewById(R.id.queue);
        this.queueButton.setOnClickListener(this);
        this.queueText = (TextView) view.findViewById(R.id.queue_text);
        this.repeatModeButton = (ImageView) view.findViewById(R.id.repeat_mode);
        this.repeatModeButton.setOnClickListener(this);
        // The saved loop index, defaulting to 1, must reach the manager before updateRepeatIcon
        // reads the mode back.
        MediaPlayerManager.getInstance().setLoopIndex(AppPrefs.loadInt("loop_index", 1));
        updateRepeatIcon();
        this.anchorView = view.findViewById(R.id.anchor);
        this.volumePane = view.findViewById(R.id.volume_pane);
        this.volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_progress);
        this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener());
        this.volumeText = (TextView) view.findViewById(R.id.volume);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        this.wheelController = (WheelController) view.findViewById(R.id.wheel_controller);
        this.wheelController.setLongPressListener(this);
        this.wheelController.setOnWheelButtonClickListener(this);
        view.findViewById(R.id.forward).setOnClickListener(this);
        view.findViewById(R.id.rewind).setOnClickListener(this);
        this.timePlayedText = (TextView) view.findViewById(R.id.time_played);
        this.timeTotalText = (TextView) view.findViewById(R.id.time_total);
        this.progressBar = (SeekBar) view.findViewById(R.id.progress);
        this.progressBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        // The arguments carry the item under "data". With "refresh" set the page only shows the
        // running playback and starts nothing. Without arguments nothing is started either.
        Bundle data = getArguments();
        if (data != null) {
            com.renrator.cast.xcast.player.MediaItem mediaItem = (com.renrator.cast.xcast.player.MediaItem) data.getSerializable("data");
            if (!data.getBoolean("refresh")) {
                prepareAndPlay(mediaItem);
            }
        }
        // Runs whether or not playback was started above, so the controls show the manager's
        // current state.
        refreshControls();
    }

    private void refreshControls() {
        this.wheelController.setDrawableCenter(MediaPlayerManager.getInstance().isPlaying() ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
        updateVolumeDisplay();
        com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        boolean isLocal = mediaItem != null && mediaItem.getId() != null && mediaItem.getId().startsWith("/");
        this.repeatModeButton.setEnabled(isLocal && !MediaPlayerManager.getInstance().isRoku());
        // A disabled repeat button gets the greyed icon, replacing the one updateRepeatIcon set
        // earlier.
        if (!this.repeatModeButton.isEnabled()) {
            this.repeatModeButton.setImageResource(R.drawable.loop_all_disabled);
        }
        this.subtitleButton.setEnabled(isLocal && !MediaPlayerManager.getInstance().isRoku());
        // The queue button is enabled when either list holds entries, even for non-local items.
        this.queueButton.setEnabled(!PlaylistQueue.getInstance().isEmpty() || !PlayList.getInstance().isEmpty());
        boolean queueMode = mediaItem != null && mediaItem.getId() != null && mediaItem.getId().startsWith("/");
        // Local items show the queue label and selector icon. Other items show the resolution
        // label, with a greyed icon when both lists are empty.
        this.queueText.setText(queueMode ? R.string.queue : R.string.resolution);
        if (queueMode) {
            this.queueButton.setImageResource(R.drawable.playlist_selector);
        } else {
            int iconRes;
            if (PlaylistQueue.getInstance().isEmpty() && PlayList.getInstance().isEmpty()) {
                iconRes = R.drawable.ic_icon_selectvideo_white_disabled;
            } else {
                iconRes = R.drawable.ic_icon_selectvideo_white;
            }
            this.queueButton.setImageResource(iconRes);
        }
        updateCover(mediaItem);
        updateTitle();
        // A new updater is bound to the manager's current media control, but it does not poll
        // until startPolling is called.
        this.positionUpdater = new PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
        this.positionUpdater.setListener(this);
    }

    /**
     * LOOP_ONE and SHUFFLE have their own icons. Every other mode, LOOP_ALL included, falls to the
     * repeat-all icon.
     */
    private void updateRepeatIcon() {
        LoopMode mode = MediaPlayerManager.getInstance().getLoopMode();
        switch (mode) {
            case LOOP_ONE:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_once);
                break;
            case SHUFFLE:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_shuffle);
                break;
            default:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_all);
                break;
        }
    }

    /**
     * Nothing happens without a current item or when the host is not a ControlActivity.
     */
    private void updateTitle() {
        com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        if (mediaItem == null) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof ControlActivity) {
            ((ControlActivity) fragmentActivity).getSupportActionBar().setTitle(mediaItem.getTitle());
        }
    }

    /**
     * A null item leaves the image as it is. Media type 2 loads its cover through CoverUriModel
     * keyed by the id, and any other type loads the id as a file path. Load failures show the same
     * drawable as the placeholder.
     */
    private void updateCover(com.renrator.cast.xcast.player.MediaItem mediaItem) {
        if (mediaItem != null) {
            if (mediaItem.getMediaType() == 2) {
                Glide.with(this).load(new CoverUriModel(mediaItem.getId())).placeholder(R.drawable.cover).error(R.drawable.cover).centerCrop().crossFade().into(this.coverImage);
            } else {
                // A null id loads no file, so the cover placeholder stays.
                Glide.with(this).load(mediaItem.getId() == null ? null : new File(mediaItem.getId())).placeholder(R.drawable.cover).error(R.drawable.cover).centerCrop().crossFade().into(this.coverImage);
            }
        }
    }

    /**
     * With volume control, a level of 0 triggers an asynchronous query of the device. Any other
     * level comes from the manager's cached value. Without volume control the text shows "--" and
     * the seek bar is left unchanged.
     */
    private void updateVolumeDisplay() {
        if (MediaPlayerManager.getInstance().hasVolumeControl()) {
            if (this.volumeLevel == 0) {
                MediaPlayerManager.getInstance().requestVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onSuccess(Object object) {
                        updateVolume((Float) object);
                    }

                    public void updateVolume(Float volume) {
                        // The fraction becomes a percent by truncation. For example 0.357f gives
                        // 35, and 0.999f gives 99.
                        PlayerFragment.this.volumeLevel = (int) (volume.floatValue() * 100.0f);
                        PlayerFragment.this.volumeSeekBar.setProgress(PlayerFragment.this.volumeLevel);
                        PlayerFragment.this.volumeText.setText("" + PlayerFragment.this.volumeLevel);
                    }

                    // A failed query leaves volumeLevel at 0, so the next refresh asks the device
                    // again.
                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
                return;
            }
            this.volumeLevel = MediaPlayerManager.getInstance().getVolumeLevel();
            this.volumeSeekBar.setProgress(this.volumeLevel);
            this.volumeText.setText("" + this.volumeLevel);
            return;
        }
        this.volumeText.setText("--");
    }

    /**
     * Looks up a stored subtitle for the file's path. Only when a pair exists and its integer is
     * nonzero does the item get a subtitle URL from convertSrtToVtt. Otherwise the file keeps
     * whatever subtitle it had.
     */
    private void applyResolvedUrl(MediaFile mediaFile) {
        Pair<String, Integer> subtitlePair = new SubtitleStore().findSubtitle(mediaFile.getFilePath());
        if (subtitlePair != null && subtitlePair.second.intValue() != 0) {
            mediaFile.setSubtitleUrl(MediaTitleHelper.convertSrtToVtt(subtitlePair.first));
        }
    }

    private void showSeekPopup(com.renrator.cast.xcast.player.MediaItem mediaItem) {
        // The saved position is read by the item's id.
        final long progress = new ProgressStore().getProgress(mediaItem.getId());
        // The resume popup appears only when a positive saved position exists and the item about
        // to play reports a positive duration. Both values are narrowed to int for the popup.
        if (progress > 0 && mediaItem != null && mediaItem.getDuration() > 0) {
            DialogHelper.showResumePopup(getActivity(), this.wheelController, (int) progress, (int) mediaItem.getDuration(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup passes itself in the clicked view's tag, so the handler can close
                    // it without keeping a reference.
                    Object tag = v.getTag();
                    if (tag != null && (tag instanceof PopupWindow)) {
                        ((PopupWindow) tag).dismiss();
                    }
                    // Polling restarts whether the seek succeeds or fails, so the bar keeps
                    // updating either way.
                    MediaPlayerManager.getInstance().seek(progress, new ResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            PlayerFragment.this.startPolling();
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            PlayerFragment.this.startPolling();
                        }
                    });
                }
            });
        }
    }

    /**
     * A null item is ignored. MediaFile is tested first, so a MediaFile takes that branch even if
     * it would also match a later type check.
     */
    private void prepareAndPlay(com.renrator.cast.xcast.player.MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        // Local video files get subtitles, a history entry and a resume offer before playback.
        if (mediaItem instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) mediaItem;
            // The subtitle lookup runs before playback so the URL is already on the file when the
            // manager receives it.
            applyResolvedUrl(mediaFile);
            recordHistory(mediaFile);
            showSeekPopup(mediaItem);
            // The item is wrapped only after the file-specific steps above, because those steps
            // need the concrete MediaFile type.
            mediaItem = new MediaItemProxy(mediaItem);
        } else if (mediaItem instanceof unnamed.MediaItem) {
            // Other local media, such as songs, reach the TV through the stream server too.
            mediaItem = new MediaItemProxy(mediaItem);
        } else if (mediaItem instanceof WebMediaItem) {
            recordHistory(mediaItem);
            // The "remember_route" preference defaults to false. Web items are wrapped only when
            // it is on and the item is not selected. Otherwise they are played as given.
            if (InstaPrefs.getPrefs(MyApplication.getAppContext()).getBoolean("remember_route", false) && !((WebMediaItem) mediaItem).isSelected()) {
                mediaItem = new MediaItemProxy(mediaItem);
            }
        }
        // Items matching none of the branches are played unchanged.
        startPlayback(mediaItem);
    }

    /**
     * Does nothing once the fragment is no longer active. The media is set and the state reset to
     * IDLE before play, so the manager describes the new item while it loads.
     */
    private void startPlayback(final com.renrator.cast.xcast.player.MediaItem mediaItem) {
        if (isActive()) {
            MediaPlayerManager.getInstance().setMedia(mediaItem);
            MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
            MediaPlayerManager.getInstance().play(new PlayCallback() {
                @Override
                public void onSuccess() {
                    // The old updater's listener is cleared before release so it stops reporting
                    // to this fragment. The new one is bound to the media control as it stands
                    // after the play.
                    PlayerFragment.this.incrementRateCount();
                    if (PlayerFragment.this.positionUpdater != null) {
                        PlayerFragment.this.positionUpdater.setListener(null);
                        PlayerFragment.this.positionUpdater.release();
                    }
                    PlayerFragment.this.positionUpdater = new PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
                    PlayerFragment.this.positionUpdater.setListener(PlayerFragment.this);
                    PlayerFragment.this.dismissLoadingDialog();
                    PlayerFragment.this.cancelBufferingCheck();
                    MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
                    PlayerFragment.this.startPolling();
                }

                @Override
                public void onError(ServiceCommandError error) {
                    // For example, starting with the count at 0, three failures start three
                    // replays (count 0, 1, 2), and the fourth failure starts none.
                    PlayerFragment.this.handleServiceError(error);
                    // Retry at most three times
                    if (PlayerFragment.this.playbackRetryCount < 3) {
                        PlayerFragment.this.startPlayback(mediaItem);
                        PlayerFragment.this.playbackRetryCount = PlayerFragment.this.playbackRetryCount + 1;
                    }
                }
            });
            // An earlier loading dialog is closed first so at most one tracked dialog is open. The
            // buffering check is armed for this attempt.
            dismissLoadingDialog();
            showLoadingDialog(getString(R.string.loading));
            scheduleBufferingCheck();
        }
    }

    private void handleServiceError(ServiceCommandError error) {
        // Error code 2100 means the background service has to be (re)started
        if (error != null && error.getCode() == 2100 && isActive()) {
            // The service is started only when the fragment is still active, because the intent
            // needs the activity.
            new ServiceStarter().startServiceSafely(getActivity(), new Intent(getActivity(), BackgroundService.class));
        }
    }

    /**
     * Only MediaFile items and web items that pass isVideoRemoteItem are recorded. A file is keyed
     * by its file path and a web item by its URL. An existing entry with the same path is updated
     * in place, so replaying an item does not add a second row.
     */
    private void recordHistory(com.renrator.cast.xcast.player.MediaItem mediaItem) {
        RecentStore recentStore;
        RecentItem recentItem;
        RecentItem duplicate;
        if (mediaItem instanceof MediaFile) {
            recentStore = new RecentStore();
            recentItem = new RecentItem();
            recentItem.time = System.currentTimeMillis();
            MediaFile mediaFile = (MediaFile) mediaItem;
            recentItem.resolution = mediaFile.getResolution();
            recentItem.path = mediaFile.getFilePath();
            recentItem.duration = mediaFile.getDuration();
            recentItem.mime = mediaItem.getMimeType();
            recentItem.title = mediaFile.getTitle();
            duplicate = recentStore.findByPath(mediaFile.getFilePath());
            if (duplicate != null) {
                recentStore.updateRecent(duplicate, recentItem);
            } else {
                recentStore.addRecent(recentItem);
            }
        } else if (mediaItem instanceof WebMediaItem) {
            WebMediaItem webVideo = (WebMediaItem) mediaItem;
            if (MediaTitleHelper.isVideoRemoteItem(webVideo)) {
                recentStore = new RecentStore();
                recentItem = new RecentItem();
                recentItem.time = System.currentTimeMillis();
                recentItem.resolution = webVideo.getResolution();
                recentItem.path = mediaItem.getUrl();
                recentItem.duration = mediaItem.getDuration();
                recentItem.mime = mediaItem.getMimeType();
                recentItem.title = webVideo.getName();
                duplicate = recentStore.findByPath(webVideo.getUrl());
                if (duplicate != null) {
                    recentStore.updateRecent(duplicate, recentItem);
                } else {
                    recentStore.addRecent(recentItem);
                }
            }
        }
    }

    /**
     * The created dialog is stored so dismissLoadingDialog and onBuffering can check it. The
     * spinner animates only when the image's drawable is an AnimationDrawable.
     */
    private void showLoadingDialog(final String message) {
        View loadingView = View.inflate(getActivity(), R.layout.progress_view, null);
        ((TextView) loadingView.findViewById(R.id.progress_label)).setText(message);
        Drawable drawable = ((ImageView) loadingView.findViewById(R.id.anime_view)).getDrawable();
        if (drawable != null && (drawable instanceof AnimationDrawable)) {
            ((AnimationDrawable) drawable).start();
        }
        this.loadingDialog = new AlertDialog.Builder(getActivity()).setView(loadingView).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
        // The help button closes the dialog and then opens the help page at the "play" anchor, but
        // only while the fragment is active.
        loadingView.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerFragment.this.loadingDialog.dismiss();
                if (!PlayerFragment.this.isActive()) {
                    return;
                }
                PlayerFragment.this.startActivity(new Intent(PlayerFragment.this.getActivity(), WebActivity.class).putExtra("anchor", "play"));
            }
        });
    }

    /**
     * The field is cleared only when the dialog was showing and the fragment is active. In any
     * other case the reference stays.
     */
    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && isActive()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    private void scheduleBufferingCheck() {
        if (this.uiHandler != null) {
            // The check of an earlier start is replaced, so only the latest start can time out.
            this.uiHandler.removeCallbacks(this.bufferingTimeoutTask);
            // After 15000 ms without cancellation, the task clears all uiHandler work, closes the
            // loading dialog and asks the user whether the video is playing.
            this.bufferingTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    PlayerFragment.this.uiHandler.removeCallbacksAndMessages(null);
                    PlayerFragment.this.dismissLoadingDialog();
                    PlayerFragment.this.showBufferingPrompt();
                }
            };
            this.uiHandler.postDelayed(this.bufferingTimeoutTask, 15000);
        }
    }

    /**
     * Called when playback is confirmed, so the timeout never fires for a start that succeeded.
     */
    private void cancelBufferingCheck() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacks(this.bufferingTimeoutTask);
            this.bufferingTimeoutTask = null;
        }
    }

    /**
     * The prompt is skipped once the fragment is inactive.
     */
    private void showBufferingPrompt() {
        if (isActive()) {
            new AlertDialog.Builder(getActivity(), R.style.subtitle_chooser).setMessage(R.string.buffering_tips).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" treats the video as running: the state becomes PLAYING and polling
                    // starts. The rate count grows only when trackEvent returns true.
                    PlayerFragment.this.dismissLoadingDialog();
                    MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
                    PlayerFragment.this.startPolling();
                    if (Analytics.trackEvent("Timeout/Yes")) {
                        PlayerFragment.this.incrementRateCount();
                    }
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "No" closes the loading dialog and shows the longer tips dialog.
                    PlayerFragment.this.dismissLoadingDialog();
                    PlayerFragment.this.showBufferingTips();
                    Analytics.trackEvent("Timeout/No");
                }
            }).show();
        }
    }

    /**
     * The counter stops growing once "hasRated" is true. Before any save it starts from 0, so the
     * first success stores 1.
     */
    private void incrementRateCount() {
        if (!DefaultPrefs.loadBoolean("hasRated", false)) {
            DefaultPrefs.saveInt("RateCastCount", DefaultPrefs.loadInt("RateCastCount", 0) + 1);
        }
    }

    /**
     * The help button opens the help page. OK only dismisses. Feedback dismisses and opens the
     * restart or reboot dialog.
     */
    private void showBufferingTips() {
        new AlertDialog.Builder(getActivity(), R.style.subtitle_chooser).setView(View.inflate(getActivity(), R.layout.buffering_long_tips, null)).setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayerFragment.this.startActivity(new Intent(PlayerFragment.this.getActivity(), WebActivity.class).putExtra("anchor", "play"));
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PlayerFragment.this.isActive()) {
                    dialog.dismiss();
                }
            }
        }).setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PlayerFragment.this.isActive()) {
                    dialog.dismiss();
                }
                // The extension stays "unknown" when nothing is playing. Otherwise it comes from
                // the current item's id.
                String ext = "unknown";
                com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
                if (mediaItem != null) {
                    ext = StoragePaths.getFileExtension(mediaItem.getId());
                }
                DialogHelper.showRestartRebootDialog(PlayerFragment.this.getActivity(), MediaPlayerManager.getInstance().getConnectedServiceNames(), "playing_page", ext);
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only while playing or buffering. A paused or stopped player keeps the
        // bar still.
        if (MediaPlayerManager.getInstance().getState() == PlayerState.PLAYING || MediaPlayerManager.getInstance().getState() == PlayerState.BUFFERING) {
            startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing uiHandler also drops a pending buffering timeout, so no prompt appears while
        // the page is hidden.
        pausePolling();
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updater is released with the view, since it reports into views that are going away.
        if (this.positionUpdater != null) {
            this.positionUpdater.setListener(this);
            this.positionUpdater.release();
        }
        // These removals match the registrations made in onCreateView. startTracking returns the
        // manager to the mode it left when the page opened.
        MediaPlayerManager.getInstance().removeListener(this);
        MediaPlayerManager.getInstance().removeLoopModeListener(this);
        MediaPlayerManager.getInstance().removeVolumeListener(this);
        MediaPlayerManager.getInstance().startTracking();
        if (this.subtitlePicker != null) {
            this.subtitlePicker.setListener(null);
            this.subtitlePicker.release();
            this.subtitlePicker = null;
        }
        // Detaching the wheel listeners stops the wheel view from calling back into this fragment
        // after its view is gone.
        if (this.wheelController != null) {
            this.wheelController.setLongPressListener(null);
            this.wheelController.setOnWheelButtonClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner lives with the fragment rather than its view, matching the single creation in
        // onStart.
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Any id without a case is ignored.
        switch (view.getId()) {
            case R.id.feedback:
                showFeedback();
                return;
            case R.id.forward:
                fastForward();
                return;
            case R.id.previous:
                skipPrevious();
                return;
            case R.id.queue:
                showQueue();
                return;
            case R.id.repeat_mode:
                toggleRepeatMode();
                return;
            case R.id.rewind:
                rewind();
                return;
            case R.id.stop:
                stopPlayback();
                return;
            case R.id.subtitle:
                toggleSubtitle();
                return;
            default:
                return;
        }
    }

    private void showFeedback() {
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        com.renrator.cast.xcast.player.MediaItem mediaItem = manager.getCurrentMedia();
        // With no current item, the report gets null for both id and MIME type.
        DialogHelper.showPlaybackReport(getActivity(), mediaItem == null ? null : mediaItem.getId(), mediaItem != null ? mediaItem.getMimeType() : null, manager.getConnectedServiceNames());
    }

    private void stopPlayback() {
        // The stream server is suppressed and marked stopped before the stop command. The
        // command's outcome is ignored.
        MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
        MediaPlayerManager.getInstance().getStreamServer().setStopped(true);
        MediaPlayerManager.getInstance().stop(new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        // The state is set to STOPPED at once and the host activity finishes without waiting for
        // the device.
        MediaPlayerManager.getInstance().setState(PlayerState.STOPPED);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void toggleSubtitle() {
        com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        // Only media type 1 can take subtitles. No item, or any other type, gets the toast
        // instead.
        if (mediaItem == null || mediaItem.getMediaType() != 1) {
            Toast.makeText(getActivity(), getString(R.string.audio_no_subtitles), Toast.LENGTH_SHORT).show();
        } else if (MediaPlayerManager.getInstance().isDlna()) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.subtitle_may_not_support).setPositiveButton(R.string.try_hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PlayerFragment.this.showSubtitlePicker();
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } else {
            showSubtitlePicker();
        }
    }

    private void showSubtitlePicker() {
        // A new picker is made on each request and kept in the field, so onDestroyView can release
        // the last one.
        this.subtitlePicker = new SubtitlePicker(getActivity());
        this.subtitlePicker.setListener(new SubtitlePicker.Listener() {
            @Override
            public void onFileSelected(File subtitleFile) {
                PlayerFragment.this.attachSubtitle(subtitleFile);
            }

            @Override
            public void onNoneSelected() {
                // Choosing none still replays the item, with a MediaFile that carries no subtitle.
                PlayerFragment.this.attachSubtitle(null);
            }
        });
        this.subtitlePicker.show();
    }

    private void attachSubtitle(File subtitleFile) {
        // The stream is suppressed before the replay, as in the other track changes. onPlay lifts
        // it once the new playback begins.
        MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
        if (subtitleFile == null) {
            playWithoutSubtitle();
        } else {
            attachLocalSubtitle(subtitleFile);
        }
    }

    /**
     * Works only when the current id is a video path. It builds a new MediaFile from the current
     * item's id, duration, MIME type and title, adds the chosen subtitle's absolute path, and
     * replays it wrapped in a proxy.
     */
    private void attachLocalSubtitle(File subtitleFile) {
        com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        if (mediaItem != null) {
            String videoPath = mediaItem.getId();
            if (MediaTitleHelper.isVideoPath(videoPath)) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setFilePath(videoPath);
                mediaFile.setDuration(mediaItem.getDuration());
                mediaFile.setSubtitleUrl(subtitleFile.getAbsolutePath());
                mediaFile.setMimeType(mediaItem.getMimeType());
                mediaFile.setTitle(mediaItem.getTitle());
                prepareAndPlay(new MediaItemProxy(mediaFile));
                // The queue is pointed at the same path, so next and previous keep counting from
                // this item.
                PlaylistQueue.getInstance().selectById(videoPath);
            }
        }
    }

    /**
     * Builds the same MediaFile as attachLocalSubtitle but never sets a subtitle URL, so the
     * replay carries no subtitle.
     */
    private void playWithoutSubtitle() {
        com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        if (mediaItem != null) {
            String videoPath = mediaItem.getId();
            if (MediaTitleHelper.isVideoPath(videoPath)) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setFilePath(videoPath);
                mediaFile.setMimeType(mediaItem.getMimeType());
                mediaFile.setTitle(mediaItem.getTitle());
                mediaFile.setDuration(mediaItem.getDuration());
                prepareAndPlay(new MediaItemProxy(mediaFile));
                PlaylistQueue.getInstance().selectById(videoPath);
            }
        }
    }

    private void showQueue() {
        final com.renrator.cast.xcast.player.MediaItem mediaItem = MediaPlayerManager.getInstance().getCurrentMedia();
        if (mediaItem == null) {
            return;
        }
        String url = mediaItem.getId();
        // Ids starting with "/" open the local playback queue. Other ids, and a null id, open the
        // web-video sheet built from the URL.
        if (url != null && url.startsWith("/")) {
            PlaybackQueueDialog queueDialog = new PlaybackQueueDialog(getActivity());
            queueDialog.setOnItemSelectedListener(new PlaybackQueueDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, View view, PlaybackQueueDialog reference) {
                    // The stream is suppressed before switching to the picked queue entry.
                    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
                    PlayerFragment.this.prepareAndPlay(reference.getItem(position));
                }
            });
            queueDialog.showQueue();
            return;
        }
        DialogPopupProvider popupProvider = new DialogPopupProvider(getActivity());
        popupProvider.setItemClickListener(new WebVideoSheet.ItemClickListener() {
            @Override
            public void onItemClick(WebVideoSheet dialog, WebMediaItem webVideo, int position) {
                // The sheet is released before the selected video starts.
                dialog.release();
                PlayerFragment.this.playSelected(webVideo);
            }
        });
        popupProvider.show(url);
    }

    private void playSelected(WebMediaItem mediaItem) {
        // HLS playlists go through WebPageLauncher, which returns a playable item through onPlay.
        // Any other MIME type is played directly.
        if ("application/x-mpegurl".equals(mediaItem.getMime())) {
            new WebPageLauncher(getActivity(), new WebPageLauncher.PlayListener() {
                @Override
                public void onPlay(com.renrator.cast.xcast.player.MediaItem newMedia) {
                    PlayerFragment.this.prepareAndPlay(newMedia);
                }
            }).play(mediaItem);
            return;
        }
        prepareAndPlay(mediaItem);
    }

    private void toggleRepeatMode() {
        // Only the manager changes the mode here. The icon, toast and saved index follow in
        // onModeChanged.
        MediaPlayerManager.getInstance().toggleLoopMode();
    }

    /**
     * One step up, clamped at 100. At 100 the level becomes 101, is clamped back to 100, and the
     * command is still sent.
     */
    private void volumeUp() {
        this.volumeLevel++;
        if (this.volumeLevel > 100) {
            this.volumeLevel = 100;
        }
        applyVolume();
    }

    /**
     * One step down, clamped at 0, and the command is sent even at 0.
     */
    private void volumeDown() {
        this.volumeLevel--;
        if (this.volumeLevel < 0) {
            this.volumeLevel = 0;
        }
        applyVolume();
    }

    /**
     * On success the pane shows the manager's level rather than the local field. On failure a
     * toast appears only when the device has no volume control at all.
     */
    private void applyVolume() {
        MediaPlayerManager.getInstance().setVolume(this.volumeLevel, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                Log.i("volume_adjust", "onSuccess: " + object);
                PlayerFragment.this.showVolumePane(MediaPlayerManager.getInstance().getVolumeLevel());
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (!MediaPlayerManager.getInstance().hasVolumeControl()) {
                    Toast.makeText(PlayerFragment.this.getActivity(), PlayerFragment.this.getString(R.string.volume_not_supported_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showVolumePane(final int levelPercent) {
        // The fade-in runs only when the pane is hidden, and the pane becomes visible when the
        // animation ends.
        if (this.volumePane.getVisibility() != View.VISIBLE) {
            this.volumePane.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PlayerFragment.this.volumePane.setVisibility(View.VISIBLE);
                }
            }).start();
        }
        // Text and bar update on every call, even when the pane is already visible. These
        // setProgress calls are not from the user, so VolumeSeekListener does not send them back
        // to the device.
        this.volumeText.setText("" + levelPercent);
        this.volumeSeekBar.setProgress(levelPercent);
        // Hide the pane again after three seconds without changes
        this.volumeHandler.removeCallbacksAndMessages(null);
        this.volumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hide fades the alpha to 0 over 100 ms.
                PlayerFragment.this.volumeHandler.removeCallbacksAndMessages(null);
                PlayerFragment.this.volumePane.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Gone, the hidden pane takes no layout space.
                        PlayerFragment.this.volumePane.setVisibility(View.GONE);
                    }
                }).start();
            }
        }, 3000);
    }

    /**
     * No item, or media type 4, shows "no more". SHUFFLE picks a random queue entry, LOOP_ALL
     * steps back, and any other mode restarts the current item.
     */
    private void skipPrevious() {
        com.renrator.cast.xcast.player.MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
        if (media == null || media.getMediaType() == 4) {
            Toast.makeText(getActivity(), getString(R.string.no_more), Toast.LENGTH_SHORT).show();
            return;
        }
        // The stream is suppressed before the item changes. onPlay lifts it again.
        MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
        com.renrator.cast.xcast.player.MediaItem newMedia;
        if (MediaPlayerManager.getInstance().getLoopMode() == LoopMode.SHUFFLE) {
            newMedia = PlaylistQueue.getInstance().randomItem();
            prepareAndPlay(newMedia);
        } else if (MediaPlayerManager.getInstance().getLoopMode() == LoopMode.LOOP_ALL) {
            newMedia = PlaylistQueue.getInstance().previous();
            prepareAndPlay(newMedia);
        } else {
            prepareAndPlay(media);
        }
    }

    private void fastForward() {
        // The task sends whatever sum has gathered when it runs, then zeroes the sum.
        Runnable seekTask = new Runnable() {
            @Override
            public void run() {
                PlayerFragment.this.seekForward(PlayerFragment.this.pendingSeekOffset);
                PlayerFragment.this.pendingSeekOffset = 0;
            }
        };
        // Taps within 500 ms are summed up and sent as one seek
        if (System.currentTimeMillis() - this.lastTapTime < 500) {
            // The interval is multiplied by 1000 for milliseconds. For example, with an interval
            // of 10 and taps 300 ms apart, the first tap seeks 10000 at once and the second adds
            // 10000 to the pending sum, which is sent 500 ms later.
            this.lastTapTime = System.currentTimeMillis();
            this.pendingSeekOffset += (long) (SettingActivity.getForwardInterval() * 1000);
            Toast.makeText(getActivity(), "+" + CursorUtils.formatTime(this.pendingSeekOffset), Toast.LENGTH_SHORT).show();
            this.seekHandler.removeCallbacks(seekTask);
            this.seekHandler.postDelayed(seekTask, 500);
            return;
        }
        // A tap outside the window seeks one interval at once and does not touch the pending sum.
        this.lastTapTime = System.currentTimeMillis();
        seekForward((long) (SettingActivity.getForwardInterval() * 1000));
        Toast.makeText(getActivity(), "+" + CursorUtils.formatTime((long) (SettingActivity.getForwardInterval() * 1000)), Toast.LENGTH_SHORT).show();
    }

    private void seekForward(long offset) {
        // Both outcomes are ignored, and the bar catches up through the next polled position.
        MediaPlayerManager.getInstance().skipForward(offset, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }

    private void togglePlayPause() {
        // Any state other than PLAYING, such as PAUSED, IDLE or BUFFERING, sends resume. The state
        // changes only on success, and the icon follows the manager's onPlay or onPlaybackPaused
        // callbacks.
        if (MediaPlayerManager.getInstance().getState() == PlayerState.PLAYING) {
            MediaPlayerManager.getInstance().pause(new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    MediaPlayerManager.getInstance().setState(PlayerState.PAUSED);
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        } else {
            MediaPlayerManager.getInstance().resume(new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }
    }

    private void rewind() {
        // Same batching as fastForward, but the sum is sent backward.
        Runnable seekTask = new Runnable() {
            @Override
            public void run() {
                PlayerFragment.this.seekBackward(PlayerFragment.this.pendingSeekOffset);
                PlayerFragment.this.pendingSeekOffset = 0;
            }
        };
        // Taps within 500 ms are summed up and sent as one seek
        if (System.currentTimeMillis() - this.lastTapTime < 500) {
            // Rewind uses the forward interval setting for its step as well.
            this.pendingSeekOffset += (long) (SettingActivity.getForwardInterval() * 1000);
            Toast.makeText(getActivity(), "-" + CursorUtils.formatTime(this.pendingSeekOffset), Toast.LENGTH_SHORT).show();
            this.lastTapTime = System.currentTimeMillis();
            this.seekHandler.removeCallbacks(seekTask);
            this.seekHandler.postDelayed(seekTask, 500);
            return;
        }
        this.lastTapTime = System.currentTimeMillis();
        Toast.makeText(getActivity(), "-" + CursorUtils.formatTime((long) (SettingActivity.getForwardInterval() * 1000)), Toast.LENGTH_SHORT).show();
        seekBackward((long) (SettingActivity.getForwardInterval() * 1000));
    }

    private void seekBackward(long offset) {
        // Both outcomes are ignored, as in seekForward.
        MediaPlayerManager.getInstance().skipBackward(offset, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }

    /**
     * Mirrors skipPrevious, except LOOP_ALL advances to the next queue entry.
     */
    private void skipNext() {
        com.renrator.cast.xcast.player.MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
        if (media == null || media.getMediaType() == 4) {
            Toast.makeText(getActivity(), getString(R.string.no_more), Toast.LENGTH_SHORT).show();
            return;
        }
        MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
        LoopMode mode = MediaPlayerManager.getInstance().getLoopMode();
        com.renrator.cast.xcast.player.MediaItem newMedia;
        if (mode == LoopMode.SHUFFLE) {
            newMedia = PlaylistQueue.getInstance().randomItem();
            prepareAndPlay(newMedia);
        } else if (mode == LoopMode.LOOP_ALL) {
            newMedia = PlaylistQueue.getInstance().next();
            prepareAndPlay(newMedia);
        } else {
            prepareAndPlay(media);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling pauses so incoming positions do not move the thumb while the user drags.
        pausePolling();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's max is the duration and its progress is the position, so its progress is
        // already a position the manager can seek to. Polling restarts on either outcome.
        MediaPlayerManager.getInstance().seek((long) seekBar.getProgress(), new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                PlayerFragment.this.startPolling();
            }

            @Override
            public void onError(ServiceCommandError error) {
                PlayerFragment.this.startPolling();
            }
        });
    }

    @Override
    public void onModeChanged(LoopModeController controller, LoopMode mode) {
        switch (mode) {
            case SHUFFLE:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_shuffle);
                Toast.makeText(getActivity(), R.string.shuffle, Toast.LENGTH_SHORT).show();
                break;
            case LOOP_ONE:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_once);
                Toast.makeText(getActivity(), R.string.repeat_one, Toast.LENGTH_SHORT).show();
                break;
            default:
                this.repeatModeButton.setImageResource(R.drawable.ic_icon_repeat_all);
                Toast.makeText(getActivity(), R.string.repeat_all, Toast.LENGTH_SHORT).show();
                break;
        }
        // The saved index is what onViewCreated restores on the next visit.
        AppPrefs.saveInt("loop_index", controller.getModeIndex());
    }

    @Override
    public void onDuration(long duration) {
        // The duration is narrowed to int to become the bar's max, in the same unit as the
        // positions that follow.
        this.progressBar.setMax((int) duration);
        this.timeTotalText.setText(CursorUtils.formatTime(duration));
    }

    @Override
    public void onPosition(long position) {
        // A position of 0 is ignored, so a zero report neither resets the bar nor overwrites the
        // saved watch position.
        if (position != 0) {
            this.progressBar.setProgress((int) position);
            this.timePlayedText.setText(CursorUtils.formatTime(position));
            MediaPlayerManager.getInstance().setWatchPosition(position);
        }
    }

    @Override
    public void onPlay() {
        // This callback can confirm playback as well as the play success path, so it also closes
        // the loading dialog and cancels the timeout.
        dismissLoadingDialog();
        cancelBufferingCheck();
        this.wheelController.setDrawableCenter(R.drawable.ic_pause_white);
        startPolling();
        com.renrator.cast.xcast.player.MediaItem prevItem = MediaPlayerManager.getInstance().getPreviousMedia();
        com.renrator.cast.xcast.player.MediaItem currentItem = MediaPlayerManager.getInstance().getCurrentMedia();
        // This compares references, so the cover and title refresh only when the manager now holds
        // a different item object. The duration-known flag on the updater is reset for the new
        // item.
        if (prevItem != currentItem) {
            updateCover(currentItem);
            if (this.positionUpdater != null) {
                this.positionUpdater.resetDurationKnown();
            }
            updateTitle();
        }
        // Suppression set by stop, skip, subtitle or queue changes is lifted once the new item is
        // playing.
        MediaPlayerManager.getInstance().getStreamServer().setSuppressed(false);
    }

    @Override
    public void onPlaybackPaused() {
        this.wheelController.setDrawableCenter(R.drawable.ic_play_white);
        pausePolling();
    }

    private void pausePolling() {
        if (this.positionUpdater != null) {
            this.positionUpdater.stopUpdate();
        }
    }

    private void startPolling() {
        // The updater is created lazily when none exists, for example when a seek finishes before
        // any playback has succeeded.
        if (this.positionUpdater == null) {
            this.positionUpdater = new PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
            this.positionUpdater.setListener(this);
            this.positionUpdater.startUpdate();
            return;
        }
        this.positionUpdater.startUpdate();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onPlaybackStopped() {
        // The host activity closes only while the fragment is still active.
        if (isActive()) {
            getActivity().finish();
        }
    }

    @Override
    public void onBuffering() {
        // A new dialog appears only when none is showing, so repeated buffering reports do not
        // stack dialogs.
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            showLoadingDialog(getString(R.string.buffering));
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        // The fraction becomes a percent, for example 0.5f gives 50. Storing it in volumeLevel
        // makes the next wheel step start from the device's value.
        int level = (int) (100.0f * volume);
        this.volumeText.setText("" + level);
        this.volumeSeekBar.setProgress(level);
        this.volumeLevel = level;
    }

    @Override
    public void onLongPressTick(WheelButton button) {
        // Each tick moves the volume by one step with the same clamping as a click. Without volume
        // control ticks do nothing, and the release reports it.
        if (MediaPlayerManager.getInstance().hasVolumeControl()) {
            if (button == WheelButton.TOP_BUTTON) {
                this.volumeLevel++;
                if (this.volumeLevel > 100) {
                    this.volumeLevel = 100;
                }
                applyVolume();
            } else if (button == WheelButton.BOTTOM_BUTTON) {
                this.volumeLevel--;
                if (this.volumeLevel < 0) {
                    this.volumeLevel = 0;
                }
                applyVolume();
            }
        }
    }

    @Override
    public void onLongPressRelease(WheelButton button) {
        // The toast appears once per release of the top or bottom button, not once per tick.
        if (button == WheelButton.TOP_BUTTON || button == WheelButton.BOTTOM_BUTTON) {
            if (!MediaPlayerManager.getInstance().hasVolumeControl()) {
                Toast.makeText(getActivity(), getString(R.string.volume_not_supported_hint), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onButtonClick(WheelButton button, WheelController wheelController) {
        // Top and bottom adjust the volume by one step, left and right change the track, and the
        // center toggles play and pause.
        switch (button) {
            case TOP_BUTTON:
                volumeUp();
                return;
            case RIGHT_BUTTON:
                skipNext();
                return;
            case BOTTOM_BUTTON:
                volumeDown();
                return;
            case CENTER_BUTTON:
                togglePlayPause();
                return;
            case LEFT_BUTTON:
                skipPrevious();
                return;
            default:
                return;
        }
    }

    /**
     * This listener is static and holds no fragment reference. Only the user's changes are sent to
     * the device as volume commands; the page's own setProgress calls show what the device reports.
     */
    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
        VolumeSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // The bar's progress is sent directly as the level, on the same 0 to 100 scale as
            // volumeLevel. The outcome is ignored.
            MediaPlayerManager.getInstance().setVolume(progress, new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
