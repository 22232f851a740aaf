/*
 * Hosts the playback screen for a cast session. onCreate reads the "playing_type", "key_refresh"
 * and "data" extras and places either a detail fragment or a player fragment in
 * fragment_container. Connection state lives in the MediaPlayerManager singleton. deviceListener
 * hands it a device once that device is ready, and each invalidateOptionsMenu call makes
 * onPrepareOptionsMenu redraw the cast icon and the battery-warning item from that state. Choosing
 * or disconnecting a device in the panel stops playback and finishes the activity. onResume
 * re-checks background-run permission and rebuilds language-dependent UI when the stored language
 * changes.
 */
package com.renrator.cast.xcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.device.ConnectableDeviceListener;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.core.service.capability.listeners.ResponseListener;
import com.renrator.cast.core.service.command.ServiceCommandError;
import com.renrator.cast.xcast.player.MediaItem;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;
import com.renrator.cast.xcast.view.GuideView;
import com.newmagic.LoadAds;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.CastDevicePanel;
import unnamed.CastPanelBase;
import unnamed.FinishEventHolder;
import unnamed.DialogHelper;
import unnamed.DisplayUtils;
import unnamed.InstaPrefs;
import unnamed.PermissionGuideConfig;
import com.renrator.cast.xcast.MainActivity.RefreshListener;
import unnamed.ServiceHolder;
import unnamed.StoragePaths;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;
import unnamed.Analytics;
import unnamed.WifiUtils;

/**
 * Activity for controlling playback on a cast device.
 */
public class ControlActivity extends BaseActivity {
    /**
     * Read from "playing_type", with -1 when the extra is absent. The values 0, 1 and 2 pick the
     * Video, Audio or Image page name, and 2 also picks the detail fragment when refreshing.
     */
    private int playingType;
    private AppCompatImageView iconView;
    private GuideView guideView;
    /**
     * Read from "key_refresh", with -1 when the extra is absent. isRefreshing is true only for
     * values above 0.
     */
    private int refreshCode;
    /**
     * Assigned only in setupDeviceMenu, so it always holds a CastDevicePanel. It is rebuilt on a
     * language change and released and nulled in onDestroy.
     */
    private CastPanelBase deviceMenu;
    /**
     * Starts at 0 so the first onResume always differs (language value + 1) and triggers one
     * refreshForLanguage.
     */
    private int languageStamp;
    private HashSet<RefreshListener> refreshListeners = new HashSet<>();

    /**
     * Screen name logged in onStart. It stays "Play/" with no suffix when playingType is outside
     * 0..2.
     */
    private String pageName;
    /**
     * Refreshed on every onResume and read by onPrepareOptionsMenu to decide whether the warning
     * item is visible.
     */
    private boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadAds().Build(this);
        setContentView(R.layout.activity_control3);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        playingType = getIntent().getIntExtra("playing_type", -1);
        refreshCode = getIntent().getIntExtra("key_refresh", -1);
        boolean fromNoti = getIntent().getBooleanExtra("from_noti", false);
        // When opened from the notification, a ServiceToken is posted on the shared ServiceHolder.
        if (fromNoti) {
            ServiceHolder.getSharedInstance().post(new ServiceHolder.ServiceToken());
        }
        pageName = "Play/";
        switch (playingType){
            case 0:
                pageName += "Video";
                break;
            case 1:
                pageName += "Audio";
                break;
            case 2:
                pageName += "Image";
                break;
        }

        setupDeviceMenu();
        setupToolbar();
        initPlaceholder();
        // Registration lets onFinishEvent receive FinishToken posts until onDestroy unregisters
        // it.
        FinishEventHolder.getSharedInstance().register(this);

        // On a first show, the fragment follows the media type of the "data" item: type 3 gets the
        // detail view and any other type gets the player. With no item, no fragment is added. On a
        // refresh, playingType decides instead, and 2 means detail.
        if (!isRefreshing()) {
            // get data from intent.
            MediaItem item = (MediaItem) getIntent().getSerializableExtra("data");
            if (item != null) {
                if (item.getMediaType() == 3) {
                    showDetailFragment();
                } else {
                    showPlayFragment();
                }
            }
        } else {
            if (playingType == 2) {
                showDetailFragment();
            } else {
                showPlayFragment();
            }
        }

        //权限向导
        PermissionGuideConfig config = new PermissionGuideConfig();
        config.iconRes = R.mipmap.icon_app;
        config.appName =  getString(R.string.app_name_launcher);
        config.showAppInfo = true;
        // init must run before startGuide so the guide has the icon, name and showAppInfo from
        // config.
        com.cylalor.permissionguide.PermissionGuide.getInstance().init(this,config);
        com.cylalor.permissionguide.PermissionGuide.getInstance().startGuide(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every onStart, so each return to the foreground counts as a new screen view.
        Analytics.logScreen(pageName);

    }

    /**
     * Builds a new panel on each call and wires its actions. The device-click and disconnect paths
     * both stop playback, clear the selection, dismiss the panel and finish the activity.
     */
    private void setupDeviceMenu(){
        deviceMenu = new CastDevicePanel(this, true);
        deviceMenu.setActionListener(new CastPanelBase.CastActionListener(){
            @Override
            public void onDeviceClick(CastPanelBase cast, View v, int position) {
                // Playback on the old target is stopped before the new device connects.
                // deviceListener stays attached to that device after finish, so onDeviceReady
                // still hands it to MediaPlayerManager.
                stopPlayback();
                connectDevice(cast.getDevice(position));
                cast.clearSelection();
                cast.dismissCurrent();
                finish();
            }

            @Override
            public void onRefresh(CastPanelBase cast, final View v) {
                // rotation() animates to an absolute angle, 720 degrees or two full turns over
                // 2000 ms. Resetting to 0 at the end lets the next refresh spin from 0 to 720
                // again instead of staying at 720.
                v.animate().rotation(360*2)
                    .setDuration(2000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setRotation(0);
                    }
                }).start();

                cast.setDismissListener(new CastPanelBase.DismissListener() {
                    @Override
                    public void onDismissed(CastPanelBase panel) {
                        if(v != null && v.getAnimation() != null){
                            v.getAnimation().cancel();
                            v.setRotation(0);
                        }
                    }
                });
            }

            @Override
            public void onDisconnect(CastPanelBase cast, int position) {
                stopPlayback();
                disconnectDevices(cast);
                cast.clearSelection();
                cast.dismissCurrent();
                finish();
            }
        });
    }

    /**
     * Disconnects every non-null device the panel lists and detaches deviceListener, so those
     * devices no longer call back into this activity.
     */
    private void disconnectDevices(CastPanelBase cast) {
        if(cast == null){
            return;
        }
        int count = cast.getItemCount();
        for (int i = 0; i < count; i++) {
            ConnectableDevice device = cast.getDevice(i);
            if (device != null) {
                device.disconnect();
                device.removeListener(deviceListener);
            }
        }

        // The manager's device is cleared only when it reports a connection. The menu is then
        // invalidated so the cast icon switches back to the unconnected one.
        if(MediaPlayerManager.getInstance().isConnected()){
            MediaPlayerManager.getInstance().setDevice(null);
        }
        invalidateOptionsMenu();
    }

    /**
     * The stop result is ignored, and the state is set to STOPPED right away. Local state
     * therefore reads STOPPED even if the remote stop fails.
     */
    public void stopPlayback() {
        MediaPlayerManager.getInstance().stop(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });

        MediaPlayerManager.getInstance().setState(PlayerState.STOPPED);
    }

    /**
     * The listener is attached before connect() so callbacks raised by the connection reach it. A
     * null device is ignored.
     */
    private void connectDevice(ConnectableDevice device){
        if(device != null){
            device.addListener(deviceListener);
            device.connect();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.parseColor("#212121"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_control, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The icon mirrors MediaPlayerManager.isConnected each time the menu is prepared. The
        // invalidateOptionsMenu calls elsewhere are what trigger this.
        MenuItem castItem = menu.findItem(R.id.cast);
        if(MediaPlayerManager.getInstance().isConnected()){
            castItem.setIcon(R.drawable.ic_cast_connected);
        }
        else{
            castItem.setIcon(R.drawable.ic_cast);
        }

        MenuItem warningItem = menu.findItem(R.id.warning);
        // Shown only on API 23 and above, and only while background running is not permitted.
        if (!permissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // show warning.
            warningItem.setVisible(true);
        } else {
            warningItem.setVisible(false);
        }

        // A fresh button is built on every preparation and set as the item's action view, so taps
        // on the shown button go to its own listener below.
        AppCompatImageButton button = new AppCompatImageButton(this);
        button.setBackgroundColor(Color.TRANSPARENT);
        boolean clicked = InstaPrefs.getPrefs(MyApplication.getAppContext()).getBoolean("battery_clicked", false);
        boolean success = InstaPrefs.getPrefs(MyApplication.getAppContext()).contains("success");

        // After the user has tapped the warning once, or once the "success" key exists, the white
        // icon is used; otherwise the regular warning icon is used.
        if(clicked || success) {
            button.setImageResource(R.drawable.ic_icon_warning_white);
        } else {
            button.setImageResource(R.drawable.ic_icon_warning);
        }
        warningItem.setActionView(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showGoToSettingsDialog(ControlActivity.this);

                // Recording the tap makes the next preparation choose the white icon.
                InstaPrefs.getPrefs(MyApplication.getAppContext()).edit().putBoolean("battery_clicked", true).apply();
            }
        });

        // "new_user" defaults to true and is set to false only by tapping the guide, so after that
        // tap the guide overlay is never built again.
        if(!InstaPrefs.getPrefs(MyApplication.getAppContext()).getBoolean("new_user", true)) {
            return true;
        }
        View root = getWindow().getDecorView();
        // The overlay needs a FrameLayout decor view, a visible warning item and no "success" key.
        // Any earlier guide is removed first, so the preparation that follows each onResume does
        // not stack overlays.
        if(root != null && root instanceof FrameLayout && warningItem.isVisible() && !success) {
            if(guideView != null && guideView.getParent() != null) {
                ((FrameLayout)guideView.getParent()).removeView(guideView);
                guideView = null;
            }
            guideView = new GuideView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The status bar height as top margin places the guide just below the status bar.
            lp.topMargin = DisplayUtils.getStatusBarHeight(getResources());
            guideView.setLayoutParams(lp);
            ((FrameLayout)root).addView(guideView);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above the target button gets 4 dp of elevation.
                button.setElevation(DisplayUtils.dpToPx(this, 4));
            }
            guideView.setTarget(button);
            guideView.setTitle(getString(R.string.warning));
            guideView.setIcon(R.drawable.ic_icon_warning);
            guideView.setSubtitle(getString(R.string.battery_opti_msg_short));
            guideView.show();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the guide clears "new_user", then hides and detaches the overlay and
                    // drops the reference.
                    InstaPrefs.getPrefs(MyApplication.getAppContext()).edit().putBoolean("new_user", false).apply();
                    guideView.hide();
                    ((FrameLayout) root).removeView(guideView);
                    guideView = null;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else if(id == R.id.cast){
            toggleCast();

            // The panel opens either way. The no-Wi-Fi toast appears only when no device is
            // connected and Wi-Fi is unavailable.
            if (!isDeviceConnected() && !WifiUtils.isWifiAvailable(this)) {
                ToastUtils.show(R.string.no_wifi_tips);
            }
        } else if (id == R.id.faq) {
            Analytics.logEvent("playing_page", "faq");
            // When connected, the "web_play" help anchor is used if there is no current media, its
            // id is not an existing path, or it is an HLS playlist. Example: connected with an
            // existing local file of type video/mp4 falls through to the "play" anchor.
            if (MediaPlayerManager.getInstance().isConnected()) {
                MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
                if (media == null || !StoragePaths.existsPath(media.getId()) || "application/x-mpegurl".equals(media.getMimeType())) {
                    startActivity(new Intent(this, WebActivity.class).putExtra("anchor", "web_play"));
                    return true;
                }
            }
            startActivity(new Intent(this, WebActivity.class).putExtra("anchor", "play"));
        } else if(id == R.id.warning) {
            DialogHelper.showGoToSettingsDialog(this);
        } else if (id == R.id.setting)
            startActivity(new Intent(this, SettingActivity.class));
        // Every item returns true here, so none is passed on to super.
        return true;
    }

    /**
     * Opens the guide only when background running is not yet allowed.
     */
    public void requestPermissionGuide() {
        boolean enough = com.cylalor.permissionguide.utils.BackgroundRunUtils.canRunInBackground(this);
        if(!enough){
            com.cylalor.permissionguide.PermissionGuide.getInstance().openGuide(this,false,true,false,true);
        }
    }

    public boolean isDeviceConnected(){
        return MediaPlayerManager.getInstance().isConnected();
    }

    /**
     * The feedback entry is visible only while no device is connected. The cast is safe to make
     * because deviceMenu is only ever assigned a CastDevicePanel.
     */
    public void toggleCast() {
        if(deviceMenu != null){
            deviceMenu.showDialog(null);
            ((CastDevicePanel)deviceMenu).setFeedbackVisible(!isDeviceConnected());
        }
    }

    @Override
    protected void onDestroy() {
        // An exception from super.onDestroy is printed and swallowed, so the cleanup below still
        // runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(guideView != null) {
            guideView.hide();
            guideView = null;
        }

        FinishEventHolder.getSharedInstance().unregister(this);
        // The listener is cleared before release so the panel cannot call back into the finishing
        // activity.
        if (deviceMenu != null) {
            deviceMenu.setActionListener(null);
            deviceMenu.release();
            deviceMenu = null;
        }

        if(iconView != null){
            iconView.setOnClickListener(null);
            iconView = null;
        }
    }

    /**
     * Only two callbacks act. onDeviceReady passes a non-null device to MediaPlayerManager and
     * refreshes the cast icon, and onDeviceDisconnected refreshes the icon. Pairing, capability
     * and failure events are ignored.
     */
    private ConnectableDeviceListener deviceListener  = new ConnectableDeviceListener() {
        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            if(device != null){
                MediaPlayerManager.getInstance().setDevice(device);
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            invalidateOptionsMenu();
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }
    };

    /**
     * Any FinishToken posted while registered, from onCreate to onDestroy, closes this screen.
     */
    @Subscribe
    public void onFinishEvent(FinishEventHolder.FinishToken token){
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a change made in system settings is seen when the user
        // returns.
        permissionGranted = com.cylalor.permissionguide.utils.BackgroundRunUtils.canRunInBackground(this);

        // Rebuild language-dependent UI when the language setting changes
        int stamp = (InstaPrefs.getLanguage(this) + 1);
        if(stamp != languageStamp){
            languageStamp = stamp;
            refreshForLanguage();
        }

        // Forces onPrepareOptionsMenu to run again with the fresh permission flag and connection
        // state.
        invalidateOptionsMenu();
    }

    /**
     * Re-applies the title from the current resources and builds a new device panel, clearing the
     * old panel's listener first so it cannot act on this activity.
     */
    private void refreshForLanguage() {
        getSupportActionBar().setTitle(R.string.app_name);

        if(deviceMenu != null){
            deviceMenu.setActionListener(null);
            setupDeviceMenu();
        }
        notifyRefreshListeners();
    }


    public void notifyRefreshListeners() {
        // The listeners are held in a HashSet, so the order in which they are called is
        // unspecified.
        for (RefreshListener listener : refreshListeners) {
            listener.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {

        }
    }

    private void initPlaceholder(){
    }

    public void showPlayFragment() {
        // The stream server is switched on only for a first show, not when re-entering on a
        // refresh.
        if(!isRefreshing()){
            MediaPlayerManager.getInstance().getStreamServer().setActive(true);
        }

        Fragment fragment;
        // The "media_play_use_new" preference, false by default, selects the newer player
        // fragment.
        if (AppPrefs.loadBoolean("media_play_use_new", false)) {
            fragment = new NewPlayerFragment();
        } else {
            fragment = new PlayerFragment();
        }
        Serializable item = getIntent().getSerializableExtra("data");
        Bundle extras = new Bundle();
        extras.putSerializable("data", item);
        extras.putBoolean("refresh", isRefreshing());
        fragment.setArguments(extras);
        // replace keeps one fragment in the container. commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    private void showDetailFragment() {
        DetailFragment fragment = new DetailFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("data", getIntent().getSerializableExtra("data"));
        extras.putBoolean("refresh", isRefreshing());
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public boolean isRefreshing() {
        // Both the -1 default and 0 count as not refreshing.
        return refreshCode > 0;
    }
}
