/*
 * Main screen of a media-casting app. A navigation drawer swaps audio, video and photo fragments
 * into one container, and a bottom control fragment is shown while MediaPlayerManager reports
 * playback. Choosing a device in the CastDevicePanel goes to connectDevice, which stops current
 * media, disconnects every device the panel lists, then connects the chosen one behind a 10-second
 * timeout hint. The shared deviceListener handles ready, pairing and failure events and passes
 * them on to the registered DeviceConnectionListeners. A media reference from the launching intent
 * waits in pendingIntentResults until a device is connected, and ad views, menu entries and
 * RefreshListeners all follow PurchaseChecker.shouldShowAds.
 */
package com.renrator.cast.xcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.ConnectableDeviceListener;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.ad.DummyActivity;
import com.renrator.cast.xcast.ad.FunnyAdEntryImageView;
import com.renrator.cast.xcast.ad.FunnyAdHelper;
import com.renrator.cast.xcast.ad.PromoteHelper;
import com.renrator.cast.xcast.ad.SplashAdManager;
import com.renrator.cast.xcast.iab.BillingService;
import com.renrator.cast.xcast.iab.BillingServiceBinder;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renrator.cast.xcast.intent.IntentParser;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerListener;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.service.BackgroundService;
import com.renrator.cast.xcast.service.ServiceStarter;
import com.renrator.cast.xcast.view.CallbackHolder;
import com.newmagic.LoadAds;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioFolderFragment;
import unnamed.CastDevicePanel;
import unnamed.CastPanelBase;
import unnamed.FinishEventHolder;
import unnamed.ControlFragment;
import unnamed.DefaultPrefs;
import unnamed.DeviceConnectionListener;
import unnamed.DialogHelper;
import unnamed.Analytics;
import unnamed.AppPrefs;
import unnamed.HomeFragment;
import unnamed.MediaItem;
import unnamed.MediaTitleHelper;
import unnamed.PermissionUtils;
import unnamed.PhotoFragment;
import unnamed.PlayerWatcher;
import unnamed.InstaPrefs;
import unnamed.PurchaseChecker;
import unnamed.RateHelper;
import unnamed.ConfigValues;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;
import unnamed.VideoFragment;
import unnamed.WifiUtils;

/**
 * Receives drawer item selection, drawer motion, billing results and player state changes itself,
 * so each of these sources calls straight back into this activity.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, BillingService.BillingHandler, PlayerListener {

    /**
     * Drawer item whose content is on screen: starts as video in setupDrawer and changes only for
     * audio, video and image, because the other items open separate screens; refreshDrawerMenu
     * uses it to restore the check mark and title.
     */
    private int selectedMenuId;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Notified in insertion order; an ArrayList accepts the same listener twice, and remove drops
     * only its first occurrence.
     */
    private List<DeviceConnectionListener> deviceListeners = new ArrayList<>();

    public void addDeviceListener(DeviceConnectionListener deviceListener) {
        deviceListeners.add(deviceListener);
    }

    public void removeDeviceListener(DeviceConnectionListener deviceListener) {
        deviceListeners.remove(deviceListener);
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside its
     * callback, or the for-each iterator throws ConcurrentModificationException.
     */
    private void notifyDeviceConnected(ConnectableDevice device) {
        for (DeviceConnectionListener l : deviceListeners) {
            l.onDeviceConnected(device);
        }
    }

    private void notifyDeviceDisconnected(ConnectableDevice device) {
        for (DeviceConnectionListener l : deviceListeners) {
            l.onDeviceDisconnected(device);
        }
    }

    /**
     * Media reference parsed from the launching intent; null means nothing waits to be cast, and
     * handlePendingIntent sets it back to null so it is delivered at most once.
     */
    private IntentParser.Results pendingIntentResults;
    private Toolbar toolbar;

    /**
     * Device picker panel; replaced when the language changes and set to null in onDestroy, which
     * is why most callers check it for null first.
     */
    private CastPanelBase deviceAdapter;
    private BillingService billingService;
    private ServiceConnection billingConnection;
    private FunnyAdEntryImageView adView;
    /**
     * Main-thread handler that mainly carries connectTimeoutTask; onPause and onDeviceReady clear
     * every callback on it, not just that task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PlayerWatcher playerWatcher;
    /**
     * Stored language value plus one, compared again in onResume.
     */
    private int languageStamp;
    /**
     * Read by onPrepareOptionsMenu to hide or show the toolbar search item.
     */
    private boolean searchHidden;
    private SearchListener searchListener;

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void onAdStatusChanged(String status) {
        // Only hides: if ads become enabled again, this does not bring the ad view back.
        boolean show = PurchaseChecker.shouldShowAds();
        if (!show) {
            hideAdView();
        }
    }

    /**
     * Only one search listener is held at a time; setSearchListener replaces the previous one, and
     * it runs when the toolbar search item is picked.
     */
    public interface SearchListener {
        void onSearch(Context context);
    }


    @Override
    public void onPlay() {
        // Player callbacks can arrive after the activity has begun finishing, when a fragment
        // transaction would no longer be useful.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showControlFragment();
    }

    @Override
    public void onPlaybackStopped() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideControlFragment();
    }

    private void showControlFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The "control" tag makes this idempotent: repeated play events never stack a second
        // control fragment.
        if (fm.findFragmentByTag("control") != null) {
            return;
        }
        ControlFragment controlFragment = new ControlFragment();
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at the
        // cost of the change being lost if state is restored.
        ft.replace(R.id.controller, controlFragment, "control").commitAllowingStateLoss();
    }

    private void hideControlFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the fragment by the same "control" tag used in showControlFragment; nothing to
        // remove when it is absent.
        Fragment controlFragment = fm.findFragmentByTag("control");
        if (controlFragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(controlFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (new LoadAds()).Build(this);
        setContentView(R.layout.activity_main);
        // Must run before anything that reads pendingIntentResults, such as onPostCreate and
        // onDeviceReady.
        parseIntent();
        // Finds and binds adView, so it has to come before hideAdIfDisabled, whose hideAdView
        // relies on adView and on the drawer set up next.
        setupToolbar();
        setupDrawer();
        createDeviceAdapter();
        hideAdIfDisabled();
        Log.i("permission_crash", "main_activity_oncreate");
        // Home fragment is the first content shown, under the permission title; drawer choices
        // replace it later.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commitAllowingStateLoss();
        getSupportActionBar().setTitle(R.string.permission);
        FinishEventHolder.getSharedInstance().register(this);
        // languageStamp is read again in onResume; if it differs, the drawer menu is rebuilt.
        languageStamp = InstaPrefs.getLanguage(this) + 1;
        DefaultPrefs.saveBoolean("SplashAdNew", false);
        // With ads enabled, the splash ad is requested and DummyActivity is launched on top of
        // this screen.
        if (PurchaseChecker.shouldShowAds()) {
            SplashAdManager.getInstance().show();
            DummyActivity.launch(this, 0);
        }
        registerPlayerWatcher();
        bindBillingService();
        // If the activity is recreated during playback, no new onPlay arrives, so the control
        // fragment is restored here from the current state.
        PlayerState state = MediaPlayerManager.getInstance().getState();
        if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
            showControlFragment();
        }
        // Added last and removed in onDestroy; onPlay and onPlaybackStopped drive the control
        // fragment from then on.
        MediaPlayerManager.getInstance().addListener(this);
    }


    private void startBackgroundService() {
        ServiceStarter starter = new ServiceStarter();
        starter.startServiceSafely(this, new Intent(this, BackgroundService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, onPairingRequired shows no dialog; onResume clears the flag.
        stopped = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without write-storage permission neither the background service nor the pending intent
        // goes ahead here.
        if (!PermissionUtils.hasPermission(MyApplication.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        startBackgroundService();
        // When a device is already connected the pending media is opened at once; otherwise the
        // cast dialog asks for a device and onDeviceReady delivers the media after connecting.
        if (pendingIntentResults != null) {
            if (MediaPlayerManager.getInstance().isConnected()) {
                handlePendingIntent();
            } else {
                showCastDialog();
            }
        }
    }

    private void bindBillingService() {
        // billingService stays null until this connection fires and returns to null when the
        // service disconnects; onDestroy clears the handler and unbinds.
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // A binder of any other type is ignored, which leaves billingService null.
                if (iBinder instanceof BillingServiceBinder) {
                    billingService = ((BillingServiceBinder) iBinder).getService();
                    billingService.setBillingHandler(MainActivity.this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };

        bindService(new Intent(this, BillingService.class), billingConnection, BIND_AUTO_CREATE);
    }

    /**
     * Only the watcher-carrying onChange does work: it copies the media_play_use_new flag from the
     * watcher into AppPrefs.
     */
    private PlayerWatcher.WatchCallback callback = new PlayerWatcher.WatchCallback() {
        @Override
        public void onChange() {

        }

        @Override
        public void onChange(PlayerWatcher watcher) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            boolean useNew = watcher.getBoolean("media_play_use_new");
            AppPrefs.saveBoolean("media_play_use_new", useNew);
        }
    };

    private void registerPlayerWatcher() {
        // The watcher is kept in a field so it stays reachable while it delivers callbacks.
        playerWatcher = new PlayerWatcher();
        playerWatcher.setCallback(callback);
    }


    private boolean stopped;
    /**
     * One listener instance shared by every device: connectWithTimeout adds it,
     * disconnectAllDevices removes it from every device on the panel, and dialog keeps the
     * first-screen request dialog so a failure can dismiss it.
     */
    ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        private AlertDialog dialog;

        @Override
        public void onDeviceReady(final ConnectableDevice device) {
            // A null device is ignored, so nothing about the connection changes.
            if (device != null) {
                MediaPlayerManager.getInstance().setDevice(device);
                notifyDeviceConnected(device);
                invalidateOptionsMenu();
                if (handler != null) {
                    // Clears every pending handler callback, including connectTimeoutTask, so the
                    // timeout hint never shows after a successful connect.
                    handler.removeCallbacksAndMessages(null);
                }
                if (deviceAdapter != null) {
                    deviceAdapter.dismissCurrent();
                    deviceAdapter.clearSelection();
                }
                ToastUtils.show(R.string.device_connected);

                // A launch intent that was waiting for a device is delivered now.
                if (pendingIntentResults != null) {
                    handlePendingIntent();
                }
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // Rebuilds the toolbar so the cast icon switches back to its unconnected form.
            invalidateOptionsMenu();
            if (deviceAdapter != null) {
                deviceAdapter.notifyAdapterChanged();
            }
            notifyDeviceDisconnected(device);
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // Pairing prompts are skipped while the activity is stopped.
            if (stopped) {
                return;
            }
            // The timeout is paused while the user deals with pairing; confirming a PIN arms a
            // fresh 10-second timer.
            handler.removeCallbacks(connectTimeoutTask);
            // FIRST_SCREEN asks the user to accept on the target screen; PIN_CODE and MIXED both
            // use the PIN dialog; any other pairing type shows nothing.
            switch (pairingType) {
                case FIRST_SCREEN:
                    dialog = DialogHelper.showConnectRequestDialog(MainActivity.this, device);
                    break;
                case PIN_CODE:
                case MIXED:
                    DialogHelper.showPinDialog(MainActivity.this, device, service, new CallbackHolder.StateListener() {
                        @Override
                        public void onConfirm() {
                            handler.postDelayed(connectTimeoutTask, 10000L);
                        }

                        @Override
                        public void onCancel() {
                            if (deviceAdapter != null) {
                                deviceAdapter.clearSelection();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (deviceAdapter != null) {
                deviceAdapter.clearSelection();
            }
            handler.removeCallbacks(connectTimeoutTask);
            // The dialog is dismissed only while the activity still lives, because dismissing
            // after it is gone would act on a dead window.
            if (dialog != null && dialog.isShowing() && !isFinishing() && !isDestroyed()) {
                dialog.dismiss();
            }
            String message = error.getMessage();
            // Only errors whose message contains STR_DENY_ERROR show the connect-failed dialog;
            // other failures just clear the selection and notify listeners.
            if (message != null && message.contains(STR_DENY_ERROR)) {
                DialogHelper.showConnectFailDialog(MainActivity.this);
            }
            // Listeners hear a failed attempt the same way they hear a disconnect.
            notifyDeviceDisconnected(device);
        }
    };

    /**
     * Scheduled 3 seconds after onResume and cancelled in onPause, so the rate check runs only
     * when the screen stays resumed that long.
     */
    private Runnable rateTask = new Runnable() {
        @Override
        public void run() {
            showRateDialogIfNeeded();
        }
    };


    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shown state is reset before launching, and the launch is skipped when the activity
            // is finishing.
            FunnyAdHelper.resetShownState(view.getContext());
            if (!MainActivity.this.isFinishing()) {
                FunnyAdHelper.launchFunnyAd(MainActivity.this, false, "MainPage");
            }
        }
    };

    @Override
    protected void onResume() {
        // An IllegalArgumentException from the superclass is logged and swallowed so the steps
        // below still run.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        stopped = false;
        updateAdVisibility();
        MyApplication.getInstance().runDelayed(rateTask, 3000);
        // The stamp is the stored language plus one; if the user changed from language 2 to 0, the
        // stamp goes from 3 to 1 and the drawer menu and device panel are rebuilt.
        int stamp = InstaPrefs.getLanguage(this) + 1;
        if (stamp != languageStamp) {
            languageStamp = stamp;
            refreshDrawerMenu();
        }
        // Rebuilds the toolbar so the cast icon and ad items reflect any change made while the
        // activity was in the background.
        invalidateOptionsMenu();
    }

    public void updateAdVisibility() {
        if (adView != null) {
            // Shows only when ads are enabled and write-storage permission is granted; once
            // hideAdView has set adView to null, this does nothing.
            boolean show = PurchaseChecker.shouldShowAds() && PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (show) {
                adView.setVisibility(View.VISIBLE);
                FunnyAdHelper.startAnimation(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

    }


    public int getLanguageStamp() {
        return languageStamp;
    }

    /**
     * Clearing and reinflating the menu reloads its strings in the new language; the tint, the
     * checked item and the matching title must then be applied again.
     */
    private void refreshDrawerMenu() {
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        navigationView.getMenu().findItem(R.id.remove_ad).getIcon().setColorFilter(Color.parseColor("#FA9622"), PorterDuff.Mode.SRC_ATOP);
        navigationView.setCheckedItem(selectedMenuId);
        switch (selectedMenuId) {
            case R.id.audio:
                getSupportActionBar().setTitle(R.string.audio);
                break;
            case R.id.video:
                getSupportActionBar().setTitle(R.string.video);
                break;
            case R.id.image:
                getSupportActionBar().setTitle(R.string.photo);
                break;
        }
        // The old panel is detached from adapterListener before a new one is created, so it can no
        // longer trigger connections.
        if (deviceAdapter != null) {
            deviceAdapter.setActionListener(null);
            createDeviceAdapter();
        }
        // Reinflation restores removed entries, so premium and promotion entries are pruned again.
        updateMenuItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            FunnyAdHelper.stopAnimation(adView);
        }
        MyApplication.getInstance().cancelRunnable(rateTask);
        // Also drops a pending connection-timeout hint, so leaving the screen mid-connect shows no
        // dialog on return.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Video starts checked, and selectedMenuId must match it for refreshDrawerMenu to restore
        // the right item.
        navigationView.setCheckedItem(R.id.video);
        selectedMenuId = R.id.video;
        navigationView.getMenu().findItem(R.id.remove_ad).getIcon().setColorFilter(Color.parseColor("#FA9622"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Worked example, once all the gates pass: showRateCount 2 and RateCastCount 3 give nextCount
     * 3, and 3 >= 3 shows the dialog, then stores showRateCount 3 and writes RateCastCount 0.
     */
    private void showRateDialogIfNeeded() {
        boolean hasRated = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean("hasRated", false);
        // A user who has already rated is never asked again.
        if (hasRated) return;
        int rateCount = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getInt("showRateCount", 0);
        // The prompt is shown at most 10 times in all.
        if (rateCount >= 10) {
            return;
        }
        int rateType = ConfigValues.getRateType(MyApplication.getAppContext());
        // Only rate types 1 and 2 show a dialog; any other configured value turns the prompt off.
        if (rateType != 1 && rateType != 2) {
            return;
        }
        long lastClick = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getLong("kZYyeQdS", 0);
        // The stored value is compared as a millisecond time: no prompt within 5 minutes (300,000
        // ms) after it.
        if (System.currentTimeMillis() < lastClick + 5 * 60 * 1000) {
            return;
        }

        int castCount = DefaultPrefs.loadInt("RateCastCount", 0);
        long staySince = AppPrefs.loadLong("stay_long", 0);
        boolean stayLongEnough = false;
        // The first call only records the start time; a later call sets stayLongEnough once 24
        // hours (86,400,000 ms) have passed.
        if (staySince == 0) {
            AppPrefs.saveLong("stay_long", System.currentTimeMillis());
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - staySince >= 24 * 60 * 60 * 1000) {
                stayLongEnough = true;
            }
        }
        int nextCount = rateCount + 1;
        if (castCount >= nextCount || stayLongEnough) {
            if (stayLongEnough) {
                // Long.MAX_VALUE makes the current time minus the stored value negative from now
                // on, so the 24-hour rule fires only once, and being non-zero it is never reset.
                AppPrefs.saveLong("stay_long", Long.MAX_VALUE);
            }
            // For Indonesian users no dialog appears, but the counters below are still advanced as
            // if it had.
            if (!RateHelper.isIndonesian(MyApplication.getAppContext())) {
                if (rateType == 1) {
                    DialogHelper.showSimpleRateDialog(this);
                } else {
                    DialogHelper.showRateDialog(this, nextCount);
                }
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
            editor.putInt("showRateCount", nextCount);
            editor.putInt("RateCastCount", 0);
            editor.apply();
        }
    }


    private void hideAdIfDisabled() {
        if (!PurchaseChecker.shouldShowAds()) {
            hideAdView();
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swipe opening; unlocking restores
        // both.
        if (enabled) {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }


    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void createDeviceAdapter() {
        deviceAdapter = new CastDevicePanel(this, false);
        // All panel clicks go through adapterListener, which refreshDrawerMenu and onDestroy
        // detach again.
        deviceAdapter.setActionListener(adapterListener);
    }


    private CastPanelBase.CastActionListener adapterListener = new CastPanelBase.CastActionListener() {
        @Override
        public void onDeviceClick(final CastPanelBase adapter, View view, int position) {
            // Clicking a device always tears down current connections first; see connectDevice.
            connectDevice(adapter.getDevice(position),adapter);
        }

        @Override
        public void onDisconnect(CastPanelBase adapter, int position) {
            // Stops media and disconnects all devices, then closes the panel.
            resetDeviceConnection();
            adapter.dismissCurrent();
        }

        @Override
        public void onRefresh(CastPanelBase adapter, final View refreshView) {
            // Only an animation of two full turns over 2 seconds, with no rescan here.
            refreshView.animate().rotation(720).setDuration(2000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // rotation() animates to an absolute angle, so resetting to 0 lets the next
                    // refresh spin again instead of staying at 720.
                    refreshView.setRotation(0);
                }
            }).start();
        }
    };

    private void resetDeviceConnection() {
        // With media control, playback is stopped first and the disconnect happens in the callback
        // whether the stop succeeds or fails.
        if (MediaPlayerManager.getInstance().hasMediaControl()) {
            MediaPlayerManager.getInstance().stop(new ResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    disconnectAllDevices(deviceAdapter);
                }

                @Override
                public void onError(ServiceCommandError serviceCommandError) {
                    disconnectAllDevices(deviceAdapter);
                }
            });
            // The state is set to STOPPED at once, without waiting for the stop callback.
            MediaPlayerManager.getInstance().setState(PlayerState.STOPPED);
        } else {
            disconnectAllDevices(deviceAdapter);
        }
    }

    /**
     * Text matched against connection error messages to detect a refused connection.
     */
    private static final String STR_DENY_ERROR = "denied access";

    private void connectDevice(final ConnectableDevice device,final CastPanelBase panel) {
        // The current media is stopped before switching devices; both callback branches go on, so
        // a failed stop never blocks the new connection.
        if (MediaPlayerManager.getInstance().hasMediaControl()) {
            MediaPlayerManager.getInstance().stop(new ResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    disconnectAllDevices(panel);
                    connectWithTimeout(device);
                }

                @Override
                public void onError(ServiceCommandError serviceCommandError) {
                    disconnectAllDevices(panel);
                    connectWithTimeout(device);
                }
            });
        } else {
            disconnectAllDevices(panel);
            connectWithTimeout(device);
        }
    }

    private void disconnectAllDevices(CastPanelBase panel) {
        // With a null panel nothing happens, not even the player's device reset.
        if (panel == null) {
            return;
        }
        int count = panel.getItemCount();
        for (int i = 0; i < count; i++) {
            ConnectableDevice device = panel.getDevice(i);
            if (device != null) {
                device.disconnect();
                // Removing the shared listener keeps events from a disconnected device out of this
                // activity.
                device.removeListener(deviceListener);
            }
        }
        if (MediaPlayerManager.getInstance().isConnected()) {
            // Clears the player's device, which makes the cast icon show as unconnected after
            // invalidateOptionsMenu.
            MediaPlayerManager.getInstance().setDevice(null);
        }
        invalidateOptionsMenu();
    }


    // Connects to the device and arms the connection time-out hint.
    private void connectWithTimeout(ConnectableDevice device) {
        // The listener is added before connect so early callbacks are caught; removing before
        // posting keeps one timer, so tapping two devices 5 seconds apart times out 10 seconds
        // after the second tap.
        if (device != null) {
            device.addListener(deviceListener);
            device.connect();
            handler.removeCallbacks(connectTimeoutTask);
            handler.postDelayed(connectTimeoutTask, 10000L);
        }
    }

    /**
     * Shows the connection-timeout hint unless ready, pairing, failure or onPause removes it
     * first; onDestroy sets the field to null.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.connection_time_out_tip_title).setMessage(R.string.scan_page_hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Help opens the same WebActivity used by the FAQ item.
                    startActivity(new Intent(MainActivity.this, WebActivity.class));
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismissal the panel selection is cleared, so no device stays marked as
                    // connecting.
                    if (isFinishing()) {
                        return;
                    }
                    if (deviceAdapter != null) {
                        deviceAdapter.clearSelection();
                    }
                }
            }).show();
        }
    };

    /**
     * show fragment
     */
    private void showFragmentWithTitle(Fragment fragment, String title) {
        // Replaces content without a back stack entry, so Back does not return to the previous
        // drawer section.
        getSupportActionBar().setTitle(title);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }


    /**
     * show fragment
     */
    public void showFragment(Fragment fragment, boolean fromOutSide) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only content opened from outside the drawer joins the "XCast" back stack; the home
        // button opens the drawer only when that stack is empty.
        ft.replace(R.id.fragment_container, fragment);
        if (fromOutSide) {
            ft.addToBackStack("XCast");
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Billing callbacks are required by BillingHandler but do nothing here.
     */
    @Override
    public void onBillingError(int i, Throwable throwable) {
    }

    @Override
    public void onPurchaseCompleted(String s, TransactionDetails details) {
    }

    @Override
    public void onBillingInitialized() {
    }


    /**
     * Drawer events are received but not acted on.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; otherwise exceptions from the default back
        // handling are logged and swallowed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showCastDialog() {
        // A null item opens the panel just to pick a device, with no media attached.
        addMediaItem(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The cast icon shows whether a device is connected, and invalidateOptionsMenu calls
        // elsewhere refresh it.
        MenuItem item = menu.findItem(R.id.cast);
        if (!MediaPlayerManager.getInstance().isConnected()) {
            item.setIcon(R.drawable.ic_cast);
        } else {
            item.setIcon(R.drawable.ic_cast_connected);
        }

        MenuItem warning = menu.findItem(R.id.warning);
        // The warning item is always hidden.
        warning.setVisible(false);
        // When ads are off, the drawer entries are pruned as well.
        if (!PurchaseChecker.shouldShowAds()) {
            updateMenuItems();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu may lack a search item, hence the null check.
        MenuItem search = menu.findItem(R.id.search);
        if (search != null) {
            search.setVisible(!searchHidden);
        }
        // Without ads, the ad item is removed instead of hidden.
        if (!PurchaseChecker.shouldShowAds()) {
            menu.removeItem(R.id.ad);
            return super.onPrepareOptionsMenu(menu);
        }
        MenuItem item = menu.findItem(R.id.ad);
        if (item == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        int icon = PromoteHelper.getSelectedIcon();
        // A non-negative value from PromoteHelper is used as the icon resource; a negative value
        // hides the item.
        if (icon >= 0) {
            item.setVisible(true);
            item.setIcon(icon);
        } else {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cast) {
            showCastDialog();
        } else if (id == android.R.id.home) {
            // The home button opens the drawer only at the root; with back stack entries it falls
            // through to the superclass.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.faq) {
            startActivity(new Intent(this, WebActivity.class));
        } else if (id == R.id.ad) {
            // Ends the promotion, and the menu rebuild then hides or changes the ad item.
            PromoteHelper.finishPromotion(this);
            invalidateOptionsMenu();
        } else if (id==R.id.search) {
            if (searchListener != null) {
                searchListener.onSearch(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSearchHidden(boolean hidden) {
        // The toolbar rebuild applies the flag in onPrepareOptionsMenu.
        this.searchHidden = hidden;
        invalidateOptionsMenu();
    }

    public void addMediaItem(MediaItem mediaItem) {
        // Shows the device panel carrying the given item; null means only device selection.
        deviceAdapter.showDialog(mediaItem);
        ((CastDevicePanel) deviceAdapter).setFeedbackVisible(!MediaPlayerManager.getInstance().isConnected());
        // The no-Wi-Fi warning appears only while no device is connected.
        if (!MediaPlayerManager.getInstance().isConnected() && !WifiUtils.isWifiAvailable(this)) {
            ToastUtils.show(R.string.no_wifi_tips);
        }
    }

    private void updateMenuItems() {
        // Can run before setupDrawer or after onDestroy, when navigationView is null.
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }
        // The premium entry goes away once ads are removed by purchase; the promotion group goes
        // whenever ads are not to be shown.
        if (PurchaseChecker.isAdRemoved()) {
            menu.removeItem(R.id.remove_ad);
        }
        if (!PurchaseChecker.shouldShowAds()) {
            menu.removeGroup(R.id.promote_group);
        }
    }

    @Override
    protected void onDestroy() {

        // Exceptions from the superclass are logged so the cleanup below still runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaPlayerManager.getInstance().removeListener(this);
        if (billingService != null) {
            billingService.setBillingHandler(null);
        }

        // The connection is set to null after unbinding so it is never unbound twice.
        if (billingConnection != null) {
            unbindService(billingConnection);
            billingConnection = null;
        }

        // The shared listener is removed only from the player's current device, then set to null.
        if (MediaPlayerManager.getInstance().getDevice() != null && deviceListener != null) {
            MediaPlayerManager.getInstance().getDevice().removeListener(deviceListener);
            deviceListener = null;
        }
        FinishEventHolder.getSharedInstance().unregister(this);
        // The panel and the anonymous listeners that refer to this activity are released and their
        // fields set to null.
        if (deviceAdapter != null) {
            deviceAdapter.setActionListener(null);
            deviceAdapter.release();
            deviceAdapter = null;
            adapterListener = null;
        }

        if (adView != null) {
            adView.setOnClickListener(null);
            FunnyAdHelper.unbindEntry(adView);
            adView = null;
            adClickListener = null;
        }

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(null);
            navigationView = null;
        }
        // Setting the runnables to null ends their references to this activity.
        rateTask = null;
        connectTimeoutTask = null;
    }


    /**
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy; any FinishToken
     * closes this activity.
     */
    @Subscribe
    public void onFinishEvent(FinishEventHolder.FinishToken token) {
        finish();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer always closes; picking the already-checked item changes nothing, which avoids
        // recreating the same fragment.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.isChecked()) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.audio:
                Analytics.logEvent("main_page", "drawer", "audio");
                showFragmentWithTitle(new AudioFolderFragment(), getString(R.string.audio));
                selectedMenuId = R.id.audio;
                break;
            case R.id.video: {
                Log.i("permission_crash", "main_navigate_view");
                Analytics.logEvent("main_page", "drawer", "video");
                showFragmentWithTitle(new VideoFragment(), getString(R.string.video));
                selectedMenuId = R.id.video;
                break;
            }
            case R.id.image:
                Analytics.logEvent("main_page", "drawer", "photo");
                showFragmentWithTitle(new PhotoFragment(), getString(R.string.photo));
                selectedMenuId = R.id.image;
                break;
            case R.id.setting:
                Analytics.logEvent("main_page", "drawer", "setting");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.remove_ad:
                Analytics.logEvent("main_page", "drawer", "premium");
                PremiumActivity.start(this);
                break;
            case R.id.help:
                Analytics.logEvent("main_page", "drawer", "help");
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.history:
                Analytics.logEvent("main_page", "drawer", "history");
                HistoryActivity.start(this);
                break;
            case R.id.recent_video:
                Analytics.logEvent("main_page", "drawer", "recent_video");
                RecentVideoActivity.start(this);
                break;
            case R.id.bookmarks:
                Analytics.logEvent("main_page", "drawer", "bookmarks");
                BookmarkActivity.start(this);
                break;
            case R.id.cutter:
                Analytics.logEvent("main_page", "drawer", "ad/cutter");
                // Opens the other app by package name when it is installed; otherwise a dialog
                // offers it.
                boolean success = PromoteHelper.launchApp(this, "ringtone.maker.mp3.cutter.audio");
                if (!success) {
                    PromoteHelper.showCutterDialog(this);
                }
                break;
            case R.id.video_hider:
                Analytics.logEvent("main_page", "drawer", "ad/video_hider");
                success = PromoteHelper.launchApp(this, "com.cooking.restaurant.crush.master.chef");
                if (!success) {
                    PromoteHelper.showDownloaderDialog(this);
                }
                break;
            case R.id.web_browser:
                Analytics.logEvent("main_page", "drawer", "browser");
                // Records that the built-in browser was opened before starting it.
                InstaPrefs.getPrefs(MyApplication.getAppContext()).edit().putBoolean("web_clicked", true).apply();
                startActivity(new Intent(this, WebBrowser.class));
                break;
        }

        return true;
    }

    public void handlePendingIntent() {
        // Delivery needs both a waiting result and a connected device; otherwise the result keeps
        // waiting.
        if (pendingIntentResults != null && MediaPlayerManager.getInstance().isConnected()) {
            // An http URI opens the built-in browser with the label, or the URI text when the
            // label is null; any other URI becomes a MediaItem built the same way with its type
            // and opens ControlActivity.
            boolean isUrl = MediaTitleHelper.isHttpUrl("" + pendingIntentResults.getUri());
            if (isUrl) {
                startActivity(new Intent(this, WebBrowser.class).putExtra("extra_url", pendingIntentResults.getLabel() == null ? "" + pendingIntentResults.getUri() : pendingIntentResults.getLabel()));
            } else {
                String type = pendingIntentResults.getType();
                MediaItem mediaItem = MediaTitleHelper.createItem(pendingIntentResults.getLabel() == null ? "" + pendingIntentResults.getUri() : pendingIntentResults.getLabel(), type);
                startActivity(new Intent(this, ControlActivity.class).putExtra("data", mediaItem));
            }
            // Cleared after delivery so onPostCreate and onDeviceReady cannot open it a second
            // time.
            pendingIntentResults = null;
        }

    }

    private void parseIntent() {
        IntentParser parser = new IntentParser(getIntent());
        // Null when the launching intent lacks this extra.
        pendingIntentResults = (IntentParser.Results) parser.getParcelableExtra("extra_ref_or_stream");
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The ad entry is found and bound here, so it exists before hideAdIfDisabled runs.
        adView = (FunnyAdEntryImageView) findViewById(R.id.funny_ad);
        adView.setOnClickListener(adClickListener);
        FunnyAdHelper.bindEntry(adView);
    }

    public IntentParser.Results getIntentResults() {
        return pendingIntentResults;
    }

    /**
     * These player events need no change on this screen.
     */
    @Override
    public void onPlaybackPaused() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onBuffering() {

    }

    private void hideAdView() {
        // Skipped while finishing, so no view or menu work is done then.
        if (isFinishing()) {
            return;
        }
        if (adView != null) {
            // The first call unbinds and sets adView to null; later calls hide the view found by
            // id.
            FunnyAdHelper.unbindEntry(adView);
            adView.setVisibility(View.GONE);
            adView = null;
        } else {
            findViewById(R.id.funny_ad).setVisibility(View.GONE);
        }

        // Then prunes drawer entries, rebuilds the toolbar and tells listeners to refresh for the
        // ad-free state.
        updateMenuItems();
        invalidateOptionsMenu();
        notifyRefreshListeners();
    }


    private ArrayList<RefreshListener> refreshListeners = new ArrayList<>();

    public interface RefreshListener {
        void refresh();
    }

    /**
     * When ads are already off, every listener is refreshed at once so a late one catches up;
     * earlier listeners get another refresh too.
     */
    public void addRefreshListener(RefreshListener listener) {
        this.refreshListeners.add(listener);
        if (!PurchaseChecker.shouldShowAds()) {
            notifyRefreshListeners();
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        this.refreshListeners.remove(listener);
    }

    private void notifyRefreshListeners() {
        // Iterates the live list, so a listener must not add or remove listeners inside refresh().
        for (RefreshListener l : refreshListeners) {
            l.refresh();
        }
    }


}
