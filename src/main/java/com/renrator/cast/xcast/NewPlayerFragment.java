/*
 * Runs the playback control page for media cast to a connected device, and passes every command
 * through the MediaPlayerManager singleton. onCreateView registers this fragment for player,
 * loop-mode and volume callbacks and onDestroyView removes them, so the page stays in step with
 * the device while it is shown. Starting media goes playItem, then startPlayback, then the
 * manager's play call, with a loading dialog and a 15-second check that ends when onSuccess or
 * onPlay arrives. A PositionUpdater polls the media control and feeds onPosition and onDuration.
 * The cached volumeLevel and the tap-batching fields lastSeekTapTime and pendingSeekMillis are
 * shared by several handlers.
 */
package com.renrator.cast.xcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.renrator.cast.xcast.player.LoopModeController;
import com.renrator.cast.xcast.player.MediaItem;
import com.renrator.cast.xcast.player.MediaItemProxy;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayCallback;
import com.renrator.cast.xcast.player.PlaybackQueueDialog;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.player.SubtitlePicker;
import com.renrator.cast.xcast.service.BackgroundService;
import com.renrator.cast.xcast.service.ServiceStarter;
import com.renrator.cast.xcast.view.DialogPopupProvider;
import com.renrator.cast.xcast.view.VerticalProgressBar;
import com.cc.promote.BannerAd;

import java.io.File;

import unnamed.ProgressStore;
import unnamed.PlaylistQueue;
import unnamed.RecentStore;
import unnamed.SubtitleStore;
import unnamed.PlayList;
import unnamed.MediaFile;
import unnamed.BaseFragment;
import unnamed.PurchaseChecker;
import unnamed.DialogHelper;
import unnamed.StoragePaths;
import unnamed.MediaTitleHelper;
import unnamed.AppPrefs;
import unnamed.DefaultPrefs;
import unnamed.InstaPrefs;
import unnamed.CursorUtils;
import unnamed.Analytics;
import unnamed.WebMediaItem;
import unnamed.WebVideoSheet;

/**
 * One instance takes clicks, seek-bar drags, loop-mode changes, player state, volume and position
 * reports; the interfaces are wired in onCreateView and onViewCreated.
 */
public class NewPlayerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LoopModeController.ModeChangeListener, com.renrator.cast.xcast.player.PlayerListener, com.renrator.cast.xcast.player.VolumeListener, com.renrator.cast.xcast.service.PositionListener {

  private ImageView playButton;
  private ImageView rewindButton;
  private ImageView forwardButton;
  /**
   * Replaced after each successful play and in refreshControls, and created by
   * startProgressTracking when it is still null.
   */
  private com.renrator.cast.xcast.service.PositionUpdater progressTracker;
  private SeekBar seekBar;
  private TextView timePlayed;
  private TextView timeTotal;
  private View subtitleButton;
  private View loopModeButton;
  private ImageView loopIcon;
  private View queueButton;
  private ImageView queueIcon;
  private View volumeIcon;
  private VerticalProgressBar verticalVolume;
  private TextView volumeText;
  private Handler volumeHideHandler;
  private View subtitleTitle;
  private View loopTitle;
  private TextView queueTitle;
  private Handler mainHandler;
  /**
   * Loading or buffering dialog now on screen, or null; onBuffering checks it so a second dialog
   * is not shown over the first.
   */
  private AlertDialog bufferingDialog;
  /**
   * The pending 15-second check is kept so that cancelBufferingTimeout and a later schedule can
   * remove it from mainHandler.
   */
  private Runnable bufferingTimeoutTask;
  /**
   * Volume in percent, 0 to 100. Taps step it by one, and device reports in onVolumeChanged or the
   * volume request overwrite it.
   */
  private int volumeLevel;
  /**
   * Counts automatic retries after play errors; onSuccess resets it to zero.
   */
  private int playRetryCount;
  private BannerAd bannerAd;
  private SubtitlePicker subtitlePicker;
  private View controllerPane;
  /**
   * The rewind and forward toasts are kept so that the next batched tap can cancel the old toast
   * before it shows the new total.
   */
  private Toast rewindToast;
  Toast forwardToast;
  /**
   * Delays the commit of batched forward or rewind taps until 1000 ms pass with no further tap.
   */
  private Handler seekHandler;
  /**
   * Time of the latest forward or rewind tap, shared by both; a tap within 1000 ms of it joins the
   * batch instead of seeking at once.
   */
  long lastSeekTapTime;
  /**
   * Milliseconds gathered by batched taps. With a 10-second interval and three quick taps, the
   * first seeks 10000 at once, the next two raise this to 20000, and that total is sent 1000 ms
   * after the last tap, then reset to 0.
   */
  long pendingSeekMillis;
  /**
   * Time of ACTION_DOWN on plus; with minusPressTime it tells a tap under 800 ms from a hold.
   */
  private long plusPressTime;
  private long minusPressTime;
  /**
   * Runs both hold repeaters; onDestroyView clears it so no step fires after the views are gone.
   */
  private Handler volumeHoldHandler = new Handler();
  /**
   * While plus is held, raises the volume by one step every 100 ms. The removeCallbacks call first
   * keeps it from queuing a second copy of itself.
   */
  private Runnable volumeUpRepeater = new Runnable() {
    @Override
    public void run() {
      volumeHoldHandler.removeCallbacks(this);
      volumeUp();
      volumeHoldHandler.postDelayed(this, 100);
    }
  };
  /**
   * Counterpart of volumeUpRepeater for the minus button, stepping down every 100 ms.
   */
  private Runnable volumeDownRepeater = new Runnable() {
    @Override
    public void run() {
      volumeHoldHandler.removeCallbacks(this);
      volumeDown();
      volumeHoldHandler.postDelayed(this, 100);
    }
  };

  /**
   * The banner is built at most once per fragment instance. Later starts keep the existing one
   * until onDestroy clears it, and no banner is built when PurchaseChecker.shouldShowAds() returns
   * false.
   */
  @Override
  public void onStart() {
    super.onStart();

    if (bannerAd != null) {
      return;
    }

    if (!PurchaseChecker.shouldShowAds()) {
      return;
    }

    bannerAd = NativeBannerAdLoader.createBanner((ViewGroup) getView().findViewById(R.id.banner_ad_layout));
  }

  /**
   * Registers for player, loop and volume callbacks and calls stopTracking while this page is
   * shown; onDestroyView undoes both. The handlers are built here so they exist before
   * onViewCreated can start playback, since scheduleBufferingTimeout returns early without
   * mainHandler.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    MediaPlayerManager.getInstance().addListener(this);
    MediaPlayerManager.getInstance().addLoopModeListener(this);
    MediaPlayerManager.getInstance().addVolumeListener(this);
    MediaPlayerManager.getInstance().stopTracking();
    mainHandler = new Handler();
    volumeHideHandler = new Handler();
    seekHandler = new Handler();

    return inflater.inflate(R.layout.mediaplayer_page_b, container, false);
  }

  /**
   * Binds every control to this fragment, restores the loop mode, plays the item from the
   * arguments unless "refresh" is set, and then syncs the controls with the manager.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.stop).setOnClickListener(this);

    subtitleButton = view.findViewById(R.id.subtitle);
    subtitleButton.setOnClickListener(this);
    queueButton = view.findViewById(R.id.queue);
    queueButton.setOnClickListener(this);
    queueIcon = (ImageView) view.findViewById(R.id.queue_icon);
    loopModeButton = view.findViewById(R.id.loop_mode);
    loopModeButton.setOnClickListener(this);
    loopIcon = (ImageView) view.findViewById(R.id.loop_icon);
    // The loop index is stored under "loop_index" with a default of 1, and onModeChanged writes it
    // back after each change.
    MediaPlayerManager.getInstance().setLoopIndex(AppPrefs.loadInt("loop_index", 1));
    updateLoopIcon();
    verticalVolume = (VerticalProgressBar) view.findViewById(R.id.vertical_volume);
    verticalVolume.setOnSeekChangeListener(new VolumeBarListener());
    volumeIcon = view.findViewById(R.id.volume_icon);
    final View plusView = view.findViewById(R.id.plus);
    plusView.setOnClickListener(this);
    // Returning true for down, up and cancel stops the view's own click handling, so the touch
    // handlers decide between a single step and repeating.
    plusView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return onVolumeTouch(v, event);
      }
    });
    final View minusView = view.findViewById(R.id.minus);
    minusView.setOnClickListener(this);
    minusView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return onVolumeTouch(v, event);
      }
    });
    view.findViewById(R.id.previous).setOnClickListener(this);
    forwardButton = (ImageView) view.findViewById(R.id.forward);
    forwardButton.setOnClickListener(this);
    playButton = (ImageView) view.findViewById(R.id.play);
    playButton.setOnClickListener(this);
    rewindButton = (ImageView) view.findViewById(R.id.rewind);
    rewindButton.setOnClickListener(this);
    view.findViewById(R.id.next).setOnClickListener(this);

    subtitleTitle = view.findViewById(R.id.subtitle_title);
    loopTitle = view.findViewById(R.id.loop_title);
    queueTitle = (TextView) view.findViewById(R.id.queue_title);
    timePlayed = (TextView) view.findViewById(R.id.time_played);
    timeTotal = (TextView) view.findViewById(R.id.time_total);
    volumeText = (TextView) view.findViewById(R.id.volume);

    seekBar = (SeekBar) view.findViewById(R.id.seekbar);
    seekBar.setOnSeekBarChangeListener(this);
    controllerPane = view.findViewById(R.id.controller_pane);

    // A missing bundle starts nothing here, and a null "data" item is ignored by playItem.
    Bundle args = getArguments();
    if (args != null) {
      MediaItem item = (MediaItem) args.getSerializable("data");
      boolean refresh = args.getBoolean("refresh");
      // With "refresh" true the item is not started again, and the page only mirrors what the
      // manager already holds.
      if (!refresh) {
        playItem(item);
      }
    }

    // Runs after playItem so the controls reflect the media just handed to the manager.
    refreshControls();
  }

  /**
   * Adds or updates a recent-list entry keyed by path. A MediaFile uses its file path; a
   * WebMediaItem uses its URL, and only when MediaTitleHelper.isVideoRemoteItem accepts it. An
   * entry that findByPath already has is updated, so replaying an item leaves one entry. Other
   * item types are not recorded.
   */
  private void recordHistory(MediaItem item) {
    if (item instanceof unnamed.MediaFile) {
      RecentStore store = new RecentStore();
      RecentStore.RecentItem i = new RecentStore.RecentItem();
      i.time = System.currentTimeMillis();
      unnamed.MediaFile mi = (unnamed.MediaFile) item;
      i.resolution = mi.getResolution();
      i.path = mi.getFilePath();
      i.duration = mi.getDuration();
      i.mime = item.getMimeType();
      i.title = mi.getTitle();
      RecentStore.RecentItem ii = store.findByPath(mi.getFilePath());
      if (ii != null) {
        store.updateRecent(ii, i);
      } else {
        store.addRecent(i);
      }
    } else if (item instanceof unnamed.WebMediaItem) {
      unnamed.WebMediaItem mi = (unnamed.WebMediaItem) item;
      if (MediaTitleHelper.isVideoRemoteItem(mi)) {
        RecentStore store = new RecentStore();
        RecentStore.RecentItem i = new RecentStore.RecentItem();
        i.time = System.currentTimeMillis();
        i.resolution = mi.getResolution();
        i.path = item.getUrl();
        i.duration = item.getDuration();
        i.mime = item.getMimeType();
        i.title = mi.getName();
        RecentStore.RecentItem ii = store.findByPath(mi.getUrl());
        if (ii != null) {
          store.updateRecent(ii, i);
        } else {
          store.addRecent(i);
        }
      }
    }
  }

  /**
   * Routes by view id; any other view returns false and keeps its normal touch handling.
   */
  private boolean onVolumeTouch(View v, MotionEvent event) {
    if (v.getId() == R.id.plus) {
      return onVolumeUpTouch(v, event);
    } else if (v.getId() == R.id.minus) {
      return onVolumeDownTouch(v, event);
    }
    return false;
  }

  /**
   * ACTION_CANCEL (e.g. a parent scroll taking the gesture) stops the repeater without a step.
   */
  private boolean onVolumeUpTouch(View view, MotionEvent event) {
    // A press released before 800 ms removes the repeater before it fires and applies one step on
    // release. A longer hold steps at 800 ms and every 100 ms after that, and its release adds
    // nothing more.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        plusPressTime = System.currentTimeMillis();
        startVolumeUpRepeat();
        return true;

      case MotionEvent.ACTION_UP:
        stopVolumeUpRepeat();
        if (System.currentTimeMillis() - plusPressTime < 800) {
          volumeUp();
        }
        return true;

      case MotionEvent.ACTION_CANCEL:
        stopVolumeUpRepeat();
        return true;
    }
    return false;
  }

  /**
   * The first repeat waits 800 ms, the same limit the touch handlers use to tell a tap from a
   * hold.
   */
  private void startVolumeUpRepeat() {
    volumeHoldHandler.postDelayed(volumeUpRepeater, 800);
  }

  private void stopVolumeUpRepeat() {
    volumeHoldHandler.removeCallbacks(volumeUpRepeater);
  }

  private void startVolumeDownRepeat() {
    volumeHoldHandler.postDelayed(volumeDownRepeater, 800);
  }

  private void stopVolumeDownRepeat() {
    volumeHoldHandler.removeCallbacks(volumeDownRepeater);
  }

  /**
   * Mirrors onVolumeUpTouch using minusPressTime and the down repeater.
   */
  private boolean onVolumeDownTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        minusPressTime = System.currentTimeMillis();
        startVolumeDownRepeat();
        return true;

      case MotionEvent.ACTION_UP:
        stopVolumeDownRepeat();
        if (System.currentTimeMillis() - minusPressTime < 800) {
          volumeDown();
        }
        return true;

      case MotionEvent.ACTION_CANCEL:
        stopVolumeDownRepeat();
        return true;
    }
    return false;
  }

  /**
   * Loop and subtitle controls are enabled only for an item whose id starts with "/" while
   * isRoku() is false; otherwise the loop icon is dimmed to alpha 0x1F, which is 31 of 255. The
   * queue control is enabled when either PlaylistQueue or PlayList has items, and its label reads
   * queue for local ids and resolution for others.
   */
  private void refreshControls() {
    playButton.setImageResource(MediaPlayerManager.getInstance().isPlaying() ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
    refreshVolumeDisplay();

    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    boolean localVideo = item != null && item.getId() != null && item.getId().startsWith("/");
    loopModeButton.setEnabled(localVideo && !MediaPlayerManager.getInstance().isRoku());
    loopIcon.setImageAlpha(localVideo && !MediaPlayerManager.getInstance().isRoku() ? 255 : 0x1F);
    loopTitle.setEnabled(localVideo && !MediaPlayerManager.getInstance().isRoku());
    subtitleButton.setEnabled(localVideo && !MediaPlayerManager.getInstance().isRoku());
    subtitleTitle.setEnabled(localVideo && !MediaPlayerManager.getInstance().isRoku());
    queueButton.setEnabled(!PlaylistQueue.getInstance().isEmpty() || !PlayList.getInstance().isEmpty());
    queueTitle.setEnabled(!PlaylistQueue.getInstance().isEmpty() || !PlayList.getInstance().isEmpty());
    queueTitle.setText(localVideo ? R.string.queue : R.string.resolution);
    if (localVideo) {
      queueIcon.setImageResource(R.drawable.playlist_selector);
    } else {
      queueIcon.setImageResource(PlaylistQueue.getInstance().isEmpty() && PlayList.getInstance().isEmpty() ? R.drawable.ic_icon_selectvideo_white_disabled : R.drawable.ic_icon_selectvideo_white);
    }
    updateTitle();
    // Binds a new tracker to the manager's current media control and this fragment; it starts
    // polling only when startProgressTracking runs.
    progressTracker = new com.renrator.cast.xcast.service.PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
    progressTracker.setListener(this);
  }

  /**
   * A cached level of zero is treated as unknown and a request is sent to the device; the float
   * reply is multiplied by 100 and truncated, so 0.35 gives 35. Without volume control the label
   * shows "--" and the bar is left as it was.
   */
  private void refreshVolumeDisplay() {
    if (MediaPlayerManager.getInstance().hasVolumeControl()) {
      volumeLevel = MediaPlayerManager.getInstance().getVolumeLevel();
      if (volumeLevel == 0) {
        MediaPlayerManager.getInstance().requestVolume(new VolumeControl.VolumeListener() {
          @Override
          public void onSuccess(Object object) {
            applyVolume((Float) object);
          }

          private void applyVolume(Float volumeLevel) {
            NewPlayerFragment.this.volumeLevel = (int) (volumeLevel * 100);
            verticalVolume.setMax(100);
            verticalVolume.setProgress(NewPlayerFragment.this.volumeLevel);
            volumeText.setText(NewPlayerFragment.this.volumeLevel + "%");
          }

          @Override
          public void onError(ServiceCommandError error) {

          }
        });
      } else {
        verticalVolume.setMax(100);
        verticalVolume.setProgress(volumeLevel);
        volumeText.setText(volumeLevel + "%");
      }
    } else {
      volumeText.setText("--");
    }
  }

  /**
   * Looks up a stored subtitle by the item's file path. Only a result whose second value is
   * nonzero is used: its string goes through convertSrtToVtt and is set on the item. Null or zero
   * leaves the item unchanged.
   */
  private void applySubtitleSetting(unnamed.MediaItem item) {
    SubtitleStore s = new SubtitleStore();
    Pair<String, Integer> r = s.findSubtitle(item.getFilePath());
    if (r != null && r.second != 0) {
      item.setSubtitleUrl(MediaTitleHelper.convertSrtToVtt(r.first));
    }
  }

  /**
   * An unnamed.MediaItem gets its stored subtitle, a history entry and the resume offer, then is
   * wrapped in MediaItemProxy. A WebMediaItem is recorded, and wrapped only when "remember_route"
   * is on and the item is not already selected. Other types pass through unwrapped.
   */
  private void playItem(MediaItem item) {
    if (item == null) {
      return;
    }
    if (item instanceof unnamed.MediaItem) {
      unnamed.MediaItem localMedia = (unnamed.MediaItem) item;
      applySubtitleSetting(localMedia);
      recordHistory(localMedia);

      // The popup is only offered here; its seek runs later, when the user taps it.
      showResumePopup(item);
      item = new MediaItemProxy(item);
    } else if (item instanceof unnamed.WebMediaItem) {
      recordHistory(item);
      SharedPreferences prefs = InstaPrefs.getPrefs(MyApplication.getAppContext());
      boolean rememberRoute = prefs.getBoolean("remember_route", false);
      if (rememberRoute && !((unnamed.WebMediaItem) item).isSelected()) {
        item = new MediaItemProxy(item);
      }
    }
    startPlayback(item);
  }

  /**
   * Clears the manager's playlist, sets this item, marks IDLE and asks the device to play. The
   * loading dialog and timeout started after the request are closed by onSuccess or onPlay.
   */
  private void startPlayback(MediaItem item) {
    // Nothing is sent while isActive() is false, which also ends a chain of retries.
    if (!isActive()) {
      return;
    }

    MediaPlayerManager.getInstance().clearPlaylist();
    MediaPlayerManager.getInstance().setMedia(item);
    MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
    MediaPlayerManager.getInstance().play(new PlayCallback() {
      @Override
      public void onSuccess() {
        // A successful start counts toward the rating prompt, resets retries, and swaps the old
        // tracker for one bound to the media control now in use.
        countRatingPrompt();
        playRetryCount = 0;
        if (progressTracker != null) {
          progressTracker.setListener(null);
          progressTracker.release();
        }
        progressTracker = new com.renrator.cast.xcast.service.PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
        progressTracker.setListener(NewPlayerFragment.this);
        dismissProgressDialog();
        cancelBufferingTimeout();
        MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
        startProgressTracking();
      }

      @Override
      public void onError(ServiceCommandError error) {
        handlePlaybackError(error);
        if (playRetryCount >= 3) {
          return;
        }
        startPlayback(item);
        playRetryCount += 1;
      }
    });
    // A dialog left by an earlier attempt is closed first, so retries do not pile up loading
    // dialogs.
    dismissProgressDialog();
    showProgressDialog(getString(R.string.loading));
    scheduleBufferingTimeout();
  }

  // Restarts the background service when the player reports error 2100.
  private void handlePlaybackError(ServiceCommandError error) {
    if (error == null || error.getCode() != 2100) {
      return;
    }
    // Both intents need getActivity(), so the restart is skipped when the fragment is not active.
    if (!isActive()) {
      return;
    }
    getActivity().stopService(new Intent(getActivity(), BackgroundService.class));
    new ServiceStarter().startServiceSafely(getActivity(), new Intent(getActivity(), BackgroundService.class));
  }

  /**
   * Offers to resume only when a stored position above zero exists for the item id and the item
   * reports a positive duration. A tap seeks to that position and restarts tracking whether the
   * seek succeeds or fails.
   */
  private void showResumePopup(final MediaItem item) {
    final ProgressStore p = new ProgressStore();
    final long progress = p.getProgress(item.getId());
    if (progress > 0 && item != null && item.getDuration() > 0) {
      DialogHelper.showResumePopup(getActivity(), controllerPane, (int) progress, (int) item.getDuration(), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Object tag = v.getTag();
          if (tag != null && tag instanceof PopupWindow) {
            ((PopupWindow) tag).dismiss();
          }
          MediaPlayerManager.getInstance().seek(progress, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
              startProgressTracking();
            }

            @Override
            public void onError(ServiceCommandError error) {
              startProgressTracking();
            }
          });
        }
      });
    }
  }

  /**
   * Builds the dialog from progress_view with the given label, starts the frame animation when the
   * image holds an AnimationDrawable, and keeps it in bufferingDialog. Its help button closes it
   * and opens WebActivity at the "play" anchor.
   */
  private void showProgressDialog(String msg) {
    View v = View.inflate(getActivity(), R.layout.progress_view, null);
    ((TextView) v.findViewById(R.id.progress_label)).setText(msg);
    Drawable d = ((ImageView) v.findViewById(R.id.anime_view)).getDrawable();
    if (d != null && d instanceof AnimationDrawable) {
      ((AnimationDrawable) d).start();
    }
    bufferingDialog = new AlertDialog.Builder(getActivity()).setView(v).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      }
    }).show();
    v.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        bufferingDialog.dismiss();
        if (!isActive()) {
          return;
        }
        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("anchor", "play"));
      }
    });
  }

  /**
   * The field is cleared only when the dialog was showing and the fragment active; otherwise the
   * reference is left as it was.
   */
  private void dismissProgressDialog() {
    if (bufferingDialog != null && bufferingDialog.isShowing() && isActive()) {
      bufferingDialog.dismiss();
      bufferingDialog = null;
    }
  }

  private void scheduleBufferingTimeout() {
    if (mainHandler == null) {
      return;
    }
    // After 15000 ms without playback starting, the loading dialog is replaced by a question
    // asking whether the media is already playing. The check of an earlier start is replaced, so
    // only the latest start can time out.
    mainHandler.removeCallbacks(bufferingTimeoutTask);
    bufferingTimeoutTask = new Runnable() {
      @Override
      public void run() {
        // Empties the whole mainHandler queue, not just this task, before the question dialog
        // replaces the loading dialog.
        mainHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        showBufferingTimeoutDialog();
      }
    };
    mainHandler.postDelayed(bufferingTimeoutTask, 15000);
  }

  /**
   * Called from onSuccess and onPlay so the timeout question cannot appear once playback has
   * begun.
   */
  private void cancelBufferingTimeout() {
    if (mainHandler == null) {
      return;
    }
    mainHandler.removeCallbacks(bufferingTimeoutTask);
    bufferingTimeoutTask = null;
  }

  /**
   * Yes treats playback as started: it sets PLAYING and starts tracking, and counts toward the
   * rating prompt when Analytics.logEvent returns true. No closes the dialog and shows the longer
   * tips.
   */
  private void showBufferingTimeoutDialog() {
    if (!isActive()) {
      return;
    }
    new AlertDialog.Builder(getActivity(), R.style.subtitle_chooser).setMessage(R.string.buffering_tips).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dismissProgressDialog();
        MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
        startProgressTracking();
        if (Analytics.logEvent("Timeout/Yes")) {
          countRatingPrompt();
        }
      }
    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dismissProgressDialog();
        showBufferingTipsDialog();
        Analytics.logEvent("Timeout/No");
      }
    }).show();
  }

  /**
   * Adds one to "RateCastCount" per call until "hasRated" is true; a stored 2 becomes 3.
   */
  private void countRatingPrompt() {
    if (!DefaultPrefs.loadBoolean("hasRated", false)) {
      int count = DefaultPrefs.loadInt("RateCastCount", 0);
      count++;
      DefaultPrefs.saveInt("RateCastCount", count);
    }
  }

  /**
   * Help opens the web help at "play" and OK closes. Feedback closes and opens the restart dialog
   * with the connected service names and the current file extension, or "unknown" when no media is
   * set.
   */
  private void showBufferingTipsDialog() {
    new AlertDialog.Builder(getActivity(), R.style.subtitle_chooser).setView(View.inflate(getActivity(), R.layout.buffering_long_tips, null)).setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("anchor", "play"));
      }
    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (isActive()) {
          dialog.dismiss();
        }
      }
    }).setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (isActive()) {
          dialog.dismiss();
        }
        MediaItem mi = MediaPlayerManager.getInstance().getCurrentMedia();
        String ext;
        if (mi == null) {
          ext = "unknown";
        } else {
          ext = StoragePaths.getFileExtension(mi.getId());
        }
        DialogHelper.showRestartRebootDialog(getActivity(), MediaPlayerManager.getInstance().getConnectedServiceNames(), "playing_page", ext);
      }
    }).show();
  }

  /**
   * The interval is in seconds, since seeks multiply it by 1000. A value of 15 picks the _cast
   * icon variants and any other value the plain ones. Tracking restarts only in PLAYING or
   * BUFFERING.
   */
  @Override
  public void onResume() {
    super.onResume();
    int interval = SettingActivity.getForwardInterval();
    forwardButton.setImageResource(interval == 15 ? R.drawable.ic_icon_forward_new_cast : R.drawable.ic_icon_forward_new);
    rewindButton.setImageResource(interval == 15 ? R.drawable.ic_icon_rewind_new_cast : R.drawable.ic_icon_rewind_new);
    if (MediaPlayerManager.getInstance().getState() != PlayerState.PLAYING && MediaPlayerManager.getInstance().getState() != PlayerState.BUFFERING) {
      return;
    }
    startProgressTracking();
  }

  /**
   * Stops polling and empties mainHandler, which also drops a pending buffering check while the
   * page is hidden.
   */
  @Override
  public void onPause() {
    super.onPause();
    pauseProgressTracking();
    if (mainHandler != null) {
      mainHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Undoes onCreateView: releases the tracker and removes the three listeners. It also releases
   * the subtitle picker, cancels both toasts and removes the hold repeaters, so none of them
   * touches the destroyed views.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (progressTracker != null) {
      progressTracker.setListener(this);
      progressTracker.release();
    }

    MediaPlayerManager.getInstance().removeListener(this);
    MediaPlayerManager.getInstance().removeLoopModeListener(this);
    MediaPlayerManager.getInstance().removeVolumeListener(this);

    // The suppressed flag is set by stop, subtitle, queue and previous or next actions and cleared
    // in onPlay; while it is set, tracking is not handed back to the manager.
    if (!MediaPlayerManager.getInstance().getStreamServer().isSuppressed()) {
      MediaPlayerManager.getInstance().startTracking();
    }

    if (subtitlePicker != null) {
      subtitlePicker.setListener(null);
      subtitlePicker.release();
      subtitlePicker = null;
    }

    if (forwardToast != null) {
      forwardToast.cancel();
      forwardToast = null;
    }
    if (rewindToast != null) {
      rewindToast.cancel();
      rewindToast = null;
    }

    if (volumeHoldHandler != null) {
      volumeHoldHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * The banner is destroyed here, not in onDestroyView, to match onStart building it once per
   * instance.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
  }

  /**
   * Dispatches by view id. Plus and minus rarely arrive here because their touch listeners take
   * the gesture.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.stop:
        stopPlayback();
        break;
      case R.id.subtitle:
        onSubtitleClick();
        break;
      case R.id.queue:
        showQueue();
        break;
      case R.id.loop_mode:
        toggleLoopMode();
        break;
      case R.id.plus:
        volumeUp();
        break;
      case R.id.minus:
        volumeDown();
        break;
      case R.id.previous:
        playPrevious();
        break;
      case R.id.forward:
        fastForward();
        break;
      case R.id.play:
        togglePlayPause();
        break;
      case R.id.rewind:
        rewind();
        break;
      case R.id.next:
        playNext();
        break;
    }
  }

  /**
   * Sets suppressed and released on the stream server before stopping, so the onDestroyView that
   * follows finish() does not start tracking again. The stop result is ignored and STOPPED is set
   * at once.
   */
  private void stopPlayback() {
    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
    MediaPlayerManager.getInstance().getStreamServer().setReleased(true);
    MediaPlayerManager.getInstance().stop(new ResponseListener() {
      @Override
      public void onSuccess(Object object) {

      }

      @Override
      public void onError(ServiceCommandError error) {

      }
    });
    MediaPlayerManager.getInstance().setState(PlayerState.STOPPED);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  /**
   * Only media type 1 can take subtitles; a null item or any other type shows a toast. For a DLNA
   * device a warning asks before the search opens.
   */
  private void onSubtitleClick() {
    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    if (item == null || item.getMediaType() != 1) {
      Toast.makeText(getActivity(), getString(R.string.audio_no_subtitles), Toast.LENGTH_SHORT).show();
      return;
    }
    if (MediaPlayerManager.getInstance().isDlna()) {
      new AlertDialog.Builder(getActivity())
          .setMessage(R.string.subtitle_may_not_support)
          .setPositiveButton(R.string.try_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              startSubtitleSearch();
            }
          }).setNegativeButton(R.string.cancel, null).show();
    } else {
      startSubtitleSearch();
    }
  }

  /**
   * The picker is kept in subtitlePicker so onDestroyView can detach and release it. A chosen file
   * and "none" both lead to onSubtitleReady.
   */
  private void startSubtitleSearch() {
    subtitlePicker = new SubtitlePicker(getActivity());
    subtitlePicker.setListener(new SubtitlePicker.Listener() {
      @Override
      public void onFileSelected(File file) {
        onSubtitleReady(file);
      }

      @Override
      public void onNoneSelected() {
        onSubtitleReady((File) null);
      }
    });
    subtitlePicker.show();
  }

  /**
   * Sets the suppressed flag, which onPlay clears once the replay starts.
   */
  private void onSubtitleReady(File subtitleFile) {
    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
    if (subtitleFile == null) {
      playWithoutSubtitle();
    } else {
      playWithSubtitle(subtitleFile);
    }
  }

  /**
   * Rebuilds the current video as a new MediaFile with the chosen subtitle path, replays it
   * through playItem, then marks it selected in PlaylistQueue by path. Ids that isVideoPath
   * rejects are left alone.
   */
  private void playWithSubtitle(File subtitleFile) {
    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    if (item == null) {
      return;
    }
    String path = item.getId();
    if (MediaTitleHelper.isVideoPath(path)) {
      unnamed.MediaFile m = new unnamed.MediaFile();
      m.setFilePath(path);
      m.setSubtitleUrl(subtitleFile.getAbsolutePath());
      m.setMimeType(item.getMimeType());
      m.setTitle(item.getTitle());
      m.setDuration(item.getDuration());
      playItem(new MediaItemProxy(m));
      PlaylistQueue.getInstance().selectById(path);
    }
  }

  /**
   * Same rebuild as playWithSubtitle without a subtitle path, so a subtitle set before is dropped
   * on replay.
   */
  private void playWithoutSubtitle() {
    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    if (item == null) {
      return;
    }
    String path = item.getId();
    if (MediaTitleHelper.isVideoPath(path)) {
      unnamed.MediaFile m = new unnamed.MediaFile();
      m.setFilePath(path);
      m.setMimeType(item.getMimeType());
      m.setTitle(item.getTitle());
      m.setDuration(item.getDuration());
      playItem(new MediaItemProxy(m));
      PlaylistQueue.getInstance().selectById(path);
    }
  }

  private void showQueue() {
    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    if (item == null) {
      return;
    }
    final String path = item.getId();
    // Ids starting with "/" are local files and open the playback queue. Other ids, and a null id,
    // open the web-video resolution sheet.
    if (path != null && path.startsWith("/")) {
      PlaybackQueueDialog playbackQueueDialog = new PlaybackQueueDialog(getActivity());
      playbackQueueDialog.setOnItemSelectedListener(new PlaybackQueueDialog.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position, View view, PlaybackQueueDialog dialog) {
          // Sets suppressed before the chosen item replaces the current one, as previous and next
          // also do.
          MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
          playItem(dialog.getItem(position));
        }
      });
      playbackQueueDialog.showQueue();
    } else {
      DialogPopupProvider dialogPopupProvider = new DialogPopupProvider(getActivity());
      dialogPopupProvider.setItemClickListener(new WebVideoSheet.ItemClickListener() {
        @Override
        public void onItemClick(WebVideoSheet webVideoSheet, unnamed.WebMediaItem item, int position) {
          webVideoSheet.release();
          playSelectedFile(item);
        }
      });
      dialogPopupProvider.show(path);
    }
  }

  /**
   * The MIME type "application/x-mpegurl" (an HLS playlist) goes through WebPageLauncher, which
   * passes back the item to play; other types play directly.
   */
  private void playSelectedFile(unnamed.WebMediaItem item) {
    if ("application/x-mpegurl".equals(item.getMime())) {
      new WebPageLauncher(getActivity(), new WebPageLauncher.PlayListener() {
        @Override
        public void onPlay(MediaItem item) {
          playItem(item);
        }
      }).play(item);
    } else {
      playItem(item);
    }
  }

  /**
   * The change comes back through onModeChanged, which updates the icon and saves the index.
   */
  private void toggleLoopMode() {
    MediaPlayerManager.getInstance().toggleLoopMode();
  }

  /**
   * Steps one point, capped at 100, and sends it; at 100 the same 100 is sent again. The overlay
   * shows only on success, and an error shows a toast only if the device lacks volume control.
   */
  private void volumeUp() {
    volumeLevel++;
    if (volumeLevel > 100) {
      volumeLevel = 100;
    }
    MediaPlayerManager.getInstance().setVolume(volumeLevel, new ResponseListener() {
      @Override
      public void onSuccess(Object object) {
        Log.i("volume_adjust", "onSuccess: " + object);
        showVolumeOverlay(volumeLevel);
      }

      @Override
      public void onError(ServiceCommandError error) {
        if (!MediaPlayerManager.getInstance().hasVolumeControl()) {
          Toast.makeText(getActivity(), getString(R.string.volume_not_supported_hint), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Steps one point down, floored at 0, with the same success and error handling as volumeUp.
   */
  private void volumeDown() {
    volumeLevel--;
    if (volumeLevel < 0) {
      volumeLevel = 0;
    }
    MediaPlayerManager.getInstance().setVolume(volumeLevel, new ResponseListener() {
      @Override
      public void onSuccess(Object object) {
        Log.i("volume_adjust", "onSuccess: " + object);
        showVolumeOverlay(volumeLevel);
      }

      @Override
      public void onError(ServiceCommandError error) {
        if (!MediaPlayerManager.getInstance().hasVolumeControl()) {
          Toast.makeText(getActivity(), getString(R.string.volume_not_supported_hint), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Swaps the icon for the bar and percent label, setting progress only when the bar was hidden.
   * Each call restarts a 3000 ms timer that hides them again, so repeated steps keep the overlay
   * up.
   */
  private void showVolumeOverlay(int volumeLevel) {
    if (verticalVolume.getVisibility() != View.VISIBLE) {
      verticalVolume.setVisibility(View.VISIBLE);
      volumeText.setVisibility(View.VISIBLE);
      volumeIcon.setVisibility(View.GONE);
      verticalVolume.setProgress(volumeLevel);
    }
    volumeHideHandler.removeCallbacksAndMessages(null);
    volumeHideHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        volumeHideHandler.removeCallbacksAndMessages(null);
        verticalVolume.setVisibility(View.GONE);
        volumeText.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.VISIBLE);
      }
    }, 3000);
  }

  /**
   * A null item or media type 4 shows a "no more" toast. SHUFFLE plays a random queue item,
   * LOOP_ALL the previous one, and any other mode restarts the current item.
   */
  private void playPrevious() {
    MediaItem current = MediaPlayerManager.getInstance().getCurrentMedia();
    if (current == null || current.getMediaType() == 4) {
      Toast.makeText(getActivity(), getString(R.string.no_more), Toast.LENGTH_SHORT).show();
      return;
    }
    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
    if (MediaPlayerManager.getInstance().getLoopMode() == LoopModeController.LoopMode.SHUFFLE) {
      playItem(PlaylistQueue.getInstance().randomItem());
    } else if (MediaPlayerManager.getInstance().getLoopMode() == LoopModeController.LoopMode.LOOP_ALL) {
      playItem(PlaylistQueue.getInstance().previous());
    } else {
      playItem(current);
    }
  }


  private void fastForward() {
    // A tap within 1000 ms of the last one adds one interval to the pending total, shows that
    // total, and moves the commit 1000 ms further out.
    if (System.currentTimeMillis() - lastSeekTapTime < 1000) {
      lastSeekTapTime = System.currentTimeMillis();
      pendingSeekMillis += SettingActivity.getForwardInterval() * 1000;
      if (forwardToast != null) {
        forwardToast.cancel();
      }
      forwardToast = Toast.makeText(getActivity(), "+" + CursorUtils.formatTime(pendingSeekMillis), Toast.LENGTH_SHORT);
      // If showing the toast throws, it is shown once more.
      try {
        forwardToast.show();
      } catch (Exception e) {
        e.printStackTrace();
        forwardToast.show();
      }
      seekHandler.removeCallbacks(seekCommitter);
      seekHandler.postDelayed(seekCommitter, 1000);
      return;
    }

    // A lone tap seeks one interval at once and shows that amount.
    lastSeekTapTime = System.currentTimeMillis();
    seekForward(SettingActivity.getForwardInterval() * 1000);
    Toast.makeText(getActivity(), "+" + CursorUtils.formatTime(SettingActivity.getForwardInterval() * 1000), Toast.LENGTH_SHORT).show();
  }

  /**
   * Sends the gathered forward total in one skip and clears it for the next batch.
   */
  Runnable seekCommitter = new Runnable() {
    @Override
    public void run() {
      seekForward(pendingSeekMillis);
      pendingSeekMillis = 0;
    }
  };

  /**
   * The result is ignored; the tracker's next position report moves the seek bar.
   */
  private void seekForward(long millis) {
    MediaPlayerManager.getInstance().skipForward(millis, new ResponseListener() {
      @Override
      public void onSuccess(Object object) {

      }

      @Override
      public void onError(ServiceCommandError error) {

      }
    });
  }

  private final long holdDelayMillis = 1000;

  /**
   * Only PLAYING pauses and every other state resumes; the manager's state changes only after the
   * device confirms.
   */
  private void togglePlayPause() {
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

  /**
   * Batches taps like fastForward, adding one interval per tap within 1000 ms and committing
   * through seekBackCommitter. If the toast throws, it is dropped rather than shown again.
   */
  private void rewind() {
    if (System.currentTimeMillis() - lastSeekTapTime < 1000) {
      pendingSeekMillis += SettingActivity.getForwardInterval() * 1000;
      if (rewindToast != null) {
        rewindToast.cancel();
      }
      rewindToast = Toast.makeText(getActivity(), "-" + CursorUtils.formatTime(pendingSeekMillis), Toast.LENGTH_SHORT);
      try {
        rewindToast.show();
      } catch (Exception e) {
        e.printStackTrace();
        rewindToast = null;
      }
      lastSeekTapTime = System.currentTimeMillis();
      seekHandler.removeCallbacks(seekBackCommitter);
      seekHandler.postDelayed(seekBackCommitter, 1000);
      return;
    }

    lastSeekTapTime = System.currentTimeMillis();
    Toast.makeText(getActivity(), "-" + CursorUtils.formatTime(SettingActivity.getForwardInterval() * 1000), Toast.LENGTH_SHORT).show();
    seekBackward(SettingActivity.getForwardInterval() * 1000);
  }

  /**
   * Sends the gathered rewind total in one skip and clears it.
   */
  private Runnable seekBackCommitter = new Runnable() {
    @Override
    public void run() {
      seekBackward(pendingSeekMillis);
      pendingSeekMillis = 0;
    }
  };

  private void seekBackward(long millis) {
    MediaPlayerManager.getInstance().skipBackward(millis, new ResponseListener() {
      @Override
      public void onSuccess(Object object) {

      }

      @Override
      public void onError(ServiceCommandError error) {

      }
    });
  }

  /**
   * Same checks and loop-mode choice as playPrevious, except LOOP_ALL takes the next queue item.
   */
  private void playNext() {
    MediaItem current = MediaPlayerManager.getInstance().getCurrentMedia();
    if (current == null || current.getMediaType() == 4) {
      Toast.makeText(getActivity(), getString(R.string.no_more), Toast.LENGTH_SHORT).show();
      return;
    }
    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(true);
    LoopModeController.LoopMode mode = MediaPlayerManager.getInstance().getLoopMode();
    if (mode == LoopModeController.LoopMode.SHUFFLE) {
      playItem(PlaylistQueue.getInstance().randomItem());
    } else if (mode == LoopModeController.LoopMode.LOOP_ALL) {
      playItem(PlaylistQueue.getInstance().next());
    } else {
      playItem(current);
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  /**
   * Polling stops during a drag so position reports do not move the thumb under the finger.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    pauseProgressTracking();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The progress is in the same units as the maximum set by onDuration, and polling restarts
    // whether the seek succeeds or fails.
    MediaPlayerManager.getInstance().seek((long) seekBar.getProgress(), new ResponseListener() {
      @Override
      public void onSuccess(Object object) {
        startProgressTracking();
      }

      @Override
      public void onError(ServiceCommandError error) {
        startProgressTracking();
      }
    });
  }

  @Override
  public void onDuration(long duration) {
    // The duration feeds the seek bar maximum and the total-time label. The cast to int holds up
    // to about 24 days in milliseconds.
    seekBar.setMax((int) duration);
    timeTotal.setText(CursorUtils.formatTime(duration));
  }

  @Override
  public void onPosition(long position) {
    if (position == 0) {
      return;
    }
    // The position drives the seek bar progress, the played-time label and the stored watch
    // position, and a zero value is ignored so the bar does not jump back to the start.
    seekBar.setProgress((int) position);
    timePlayed.setText(CursorUtils.formatTime(Math.max(0, position)));
    MediaPlayerManager.getInstance().setWatchPosition(position);
  }

  /**
   * A confirmed start closes the loading dialog and timeout, shows the pause icon, and clears
   * suppressed so onDestroyView can hand tracking back.
   */
  @Override
  public void onPlay() {
    dismissProgressDialog();
    cancelBufferingTimeout();
    playButton.setImageResource(R.drawable.ic_pause_white);
    // The title and known duration reset only when the current item differs from the previous one,
    // so a resume after pause keeps them.
    if (MediaPlayerManager.getInstance().getCurrentMedia() != MediaPlayerManager.getInstance().getPreviousMedia()) {
      if (progressTracker != null) {
        progressTracker.resetDurationKnown();
      }
      updateTitle();
    }
    startProgressTracking();
    MediaPlayerManager.getInstance().getStreamServer().setSuppressed(false);
  }

  /**
   * The title is set only when the host is a ControlActivity; a null item leaves it unchanged.
   */
  private void updateTitle() {
    MediaItem item = MediaPlayerManager.getInstance().getCurrentMedia();
    if (item == null) {
      return;
    }
    FragmentActivity a = getActivity();
    if (a instanceof ControlActivity) {
      ((ControlActivity) a).getSupportActionBar().setTitle(item.getTitle());
    }
  }

  /**
   * Shows the play icon and stops polling until playback resumes.
   */
  @Override
  public void onPlaybackPaused() {
    playButton.setImageResource(R.drawable.ic_play_white);
    pauseProgressTracking();
  }

  private void pauseProgressTracking() {
    if (progressTracker != null) {
      progressTracker.stopUpdate();
    }
  }

  /**
   * Resumes the existing tracker, or creates one bound to the current media control when none
   * exists yet.
   */
  private void startProgressTracking() {
    if (progressTracker != null) {
      progressTracker.startUpdate();
    } else {
      progressTracker = new com.renrator.cast.xcast.service.PositionUpdater(MediaPlayerManager.getInstance().getMediaControl());
      progressTracker.setListener(this);
      progressTracker.startUpdate();
    }
  }

  /**
   * A stop reported by the device closes the host activity while the fragment is active.
   */
  @Override
  public void onPlaybackStopped() {
    if (isActive()) {
      getActivity().finish();
    }
  }

  /**
   * Does nothing while a loading or buffering dialog is already showing, so buffering reports
   * during startup add no second dialog.
   */
  @Override
  public void onBuffering() {
    if (bufferingDialog != null && bufferingDialog.isShowing()) {
      return;
    }
    showProgressDialog(getString(R.string.buffering));
  }

  /**
   * LOOP_ONE and SHUFFLE get their own icon and toast, and every other mode uses repeat-all. The
   * controller's index is saved so the next page restores it.
   */
  @Override
  public void onModeChanged(LoopModeController controller, LoopModeController.LoopMode mode) {
    switch (mode) {
      case LOOP_ONE:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_once);
        Toast.makeText(getActivity(), R.string.repeat_one, Toast.LENGTH_SHORT).show();
        break;
      case SHUFFLE:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_shuffle);
        Toast.makeText(getActivity(), R.string.shuffle, Toast.LENGTH_SHORT).show();
        break;
      default:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_all);
        Toast.makeText(getActivity(), R.string.repeat_all, Toast.LENGTH_SHORT).show();
        break;
    }
    AppPrefs.saveInt("loop_index", controller.getModeIndex());
  }

  /**
   * Same icon mapping as onModeChanged without the toast, for showing the restored mode when the
   * view is built.
   */
  private void updateLoopIcon() {
    LoopModeController.LoopMode mode = MediaPlayerManager.getInstance().getLoopMode();
    switch (mode) {
      case LOOP_ONE:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_once);
        break;
      case SHUFFLE:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_shuffle);
        break;
      default:
        loopIcon.setImageResource(R.drawable.ic_icon_repeat_all);
        break;
    }
  }

  /**
   * The device reports a float that is scaled to percent, so 0.5 becomes 50. The cache is updated
   * so the next tap steps from the device's value.
   */
  @Override
  public void onVolumeChanged(float volume) {
    int v = (int) (volume * 100);
    volumeText.setText(v + "%");
    verticalVolume.setProgress(v);
    showVolumeOverlay(v);
    volumeLevel = v;
  }

  @Override
  public void onFinish() {

  }

  /**
   * Static, so it holds no fragment reference. Each drag position is sent straight to the device
   * without changing volumeLevel, and the result is ignored.
   */
  static class VolumeBarListener implements VerticalProgressBar.OnSeekChangeListener {

    @Override
    public void onSeekProgress(VerticalProgressBar seekBar, int progress) {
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
    public void onSeekStart(VerticalProgressBar seekBar) {

    }

    @Override
    public void onSeekStop(VerticalProgressBar seekBar) {

    }
  }
}
