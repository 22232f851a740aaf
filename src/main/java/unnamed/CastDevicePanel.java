/*
 * Builds and drives a modal dialog for choosing a cast target. The constructor inflates one
 * layout, themes it for the dark or light variant and wraps it in an AlertDialog whose disconnect,
 * cancel and feedback buttons route to the listeners inherited from CastPanelBase. A
 * DeviceListView reports list changes through onDataSetChanged, which swaps the container between
 * a searching view and the device list. showDialog starts a Wi-Fi state receiver, the holder
 * registration and a one-second VPN poll on a main-thread handler, and onDismiss stops all three
 * again, so the two methods must stay paired.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import org.greenrobot.eventbus.Subscribe;
import com.renrator.cast.xcast.SupportedDevicesDialog;
import com.renrator.cast.xcast.WebActivity;
import com.renrator.cast.xcast.intent.IntentParser;
import com.mopub.common.util.Views;

import java.util.ArrayList;

/**
 * Encapsulation of cast device choosing dialog
 */
public class CastDevicePanel extends CastPanelBase implements DeviceListView.DataSetChangeListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Inflated once in the constructor and reused as the dialog content on every show.
     */
    private final View rootView;
    private Activity activity;
    private DeviceListView deviceList;
    private ImageView refreshButton;
    private FrameLayout deviceContainer;
    private View searchView;
    private View progressBar;
    private View dividerTop;
    private TextView wifiNameView;
    /**
     * Kept after bindViews so the Wi-Fi receiver and showDialog can pick the matching colors and
     * icons later.
     */
    private boolean darkTheme;
    private ImageView wifiIcon;
    private View connectWifiView;
    private SupportedDevicesDialog supportedDevicesDialog;
    /**
     * Found inside searchView, so this entry can only be seen while the device list is empty.
     */
    private View playOnPhoneView;
    /**
     * Assigned only after dialog.show() in showDialog, so setFeedbackVisible has no effect before
     * the first show.
     */
    private Button feedbackButton;
    private TextView vpnTipsView;
    private WifiPrompt vpnChecker;
    /**
     * The item that play on phone will start; null hides that entry.
     */
    private MediaItem selectedItem;
    private AlertDialog dialog;
    /**
     * Bound to the main looper. In this class only the VPN poll is posted to it, which is why
     * stopVpnPolling can clear its whole queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CastDevicePanel(final Activity activity, boolean dark) {
        this.activity = activity;
        this.darkTheme = dark;
        rootView = View.inflate(activity, R.layout.recyclerview, null);
        bindViews(rootView, dark);

        // The dialog is built once and reused by every showDialog; dismissing it runs onDismiss,
        // the single teardown point registered below.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("cast_to", "disconnect");
                        if (actionListener != null) {
                            // which is the positive-button constant here, passed on as the
                            // buttonId argument.
                            actionListener.onDisconnect(CastDevicePanel.this, which);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogHelper.showIssueDialog(activity, "cast_to");
                    }
                })
                .setView(rootView)
                .create();

        dialog.setOnDismissListener(this);
        supportedDevicesDialog = new SupportedDevicesDialog(activity);
        vpnChecker = new WifiPrompt(activity);
    }

    /**
     * DeviceListView calls this as soon as the listener is set in bindViews, then after each add,
     * update or removal. The spinner stays visible while the list is null or empty.
     */
    @Override
    public void onDataSetChanged(ArrayList<ConnectableDevice> devices, DeviceListView view) {
        updateDeviceViews(devices);
        if (progressBar != null) {
            progressBar.setVisibility(devices == null || devices.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Once both views exist, this leaves the container holding one child: the searching view for a
     * null or empty list, otherwise the device list. Each view is detached from its parent first,
     * because addView throws for a child that already has one. For example, going from 0 to 2
     * devices detaches searchView and empties the container, then adds deviceList.
     */
    private synchronized void updateDeviceViews(ArrayList<ConnectableDevice> devices) {
        if (searchView != null) {
            Views.removeFromParent(searchView);
            if (devices == null || devices.size() == 0) {
                deviceContainer.removeAllViews();
                deviceContainer.addView(searchView);
            }
        }
        if (deviceList != null) {
            Views.removeFromParent(deviceList);
            if (devices != null && devices.size() > 0) {
                try {
                    deviceContainer.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceContainer.addView(deviceList);
            }
        }
    }

    /**
     * Closes the panel first. onDismiss does not clear selectedItem, so it can still be read after
     * the dismiss. The player then starts on a one-item list at index 0.
     */
    private final View.OnClickListener playOnPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissCurrent();
            if (selectedItem == null) {
                return;
            }
            Analytics.logEvent("cast_to", "play_on_phone", null);
            ArrayList<MediaItem> items = new ArrayList<>();
            items.add(selectedItem);
            MediaTitleHelper.startPlayer(items, 0, activity);
        }
    };

    /**
     * Registered only while the dialog is showing, and only Wi-Fi NetworkInfo is handled.
     * DISCONNECTED switches to the caution icon and shows the connect prompt. CONNECTED restores
     * the themed icon, shows the SSID and hides the prompt. Other states change nothing, so the
     * icon spin started by the connect prompt keeps turning until one of these two arrives.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (NetworkInfo.State.DISCONNECTED.equals(info.getState())) {
                    // Stops the rotation that the connect prompt's click may have started.
                    wifiIcon.clearAnimation();
                    wifiIcon.setImageResource(R.drawable.ic_icon_wifi_caution);
                    wifiNameView.setTextColor(Color.parseColor("#eb4242"));
                    wifiNameView.setText(R.string.wifi_not_connected);
                    connectWifiView.setVisibility(View.VISIBLE);
                    return;
                }
                if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
                    wifiIcon.clearAnimation();
                    wifiIcon.setImageResource(darkTheme ? R.drawable.ic_wifi_dkt : R.drawable.ic_wifi_weaker);
                    // The same colors bindViews and the connect prompt use, so the tint stays
                    // steady through connecting and connected.
                    wifiNameView.setTextColor(Color.parseColor(darkTheme ? "#80ffffff" : "#61000000"));
                    wifiNameView.setText(WifiUtils.getWifiInfo(context).getSSID());
                    connectWifiView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Called once from the constructor, before the dialog exists. It wires the main layout and the
     * searching layout, and sets colors and icons for the chosen theme.
     */
    private void bindViews(View rootView, boolean dark) {
        deviceContainer = (FrameLayout) rootView.findViewById(R.id.recyclerView_container);
        progressBar = rootView.findViewById(R.id.progressBar);
        dividerTop = rootView.findViewById(R.id.divider_top);
        dividerTop.setBackgroundColor(Color.parseColor(dark ? "#333333" : "#eeeeee"));
        rootView.findViewById(R.id.divider_bottom).setBackgroundColor(Color.parseColor(dark ? "#333333" : "#eeeeee"));
        TextView title = (TextView) rootView.findViewById(R.id.textView);
        title.setTextColor(dark ? Color.parseColor("#ffcccccc") : Color.argb(221, 0, 0, 0));
        ImageView help = (ImageView) rootView.findViewById(R.id.imageView2);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("cast_to", "help");
                showHelpDialog();
            }
        });
        help.setImageResource(dark ? R.drawable.ic_icon_faq_dkt : R.drawable.ic_icon_faq);

        refreshButton = (ImageView) rootView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        refreshButton.setImageResource(dark ? R.drawable.ic_icon_refresh_dkt : R.drawable.ic_icon_refresh_normal);

        wifiIcon = (ImageView) rootView.findViewById(R.id.imageView);
        wifiIcon.setImageResource(dark ? R.drawable.ic_wifi_dkt : R.drawable.ic_wifi_weaker);

        wifiNameView = (TextView) rootView.findViewById(R.id.wifi_name);
        if (dark) {
            wifiNameView.setTextColor(Color.parseColor("#80ffffff"));
        }
        wifiNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWifiSettings();
            }
        });
        connectWifiView = rootView.findViewById(R.id.connect_wifi);
        connectWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("cast_to", "open_wifi");
                WifiUtils.enableWifi(activity);
                // Switches to the connecting icon and spins it until the receiver calls
                // clearAnimation on a Wi-Fi state change.
                wifiIcon.setImageResource(dark ? R.drawable.ic_icon_wifi_connecting_dkt : R.drawable.ic_icon_wifi_connecting);
                // The pivot is half the measured size. For example, a 48x48 icon turns about (24,
                // 24).
                RotateAnimation rotate = new RotateAnimation(0f, 360f,
                        wifiIcon.getMeasuredWidth() / 2,
                        wifiIcon.getMeasuredHeight() / 2);
                // One turn every 500 ms, repeated Integer.MAX_VALUE times.
                rotate.setDuration(500);
                rotate.setRepeatCount(Integer.MAX_VALUE);
                rotate.setRepeatMode(-1);
                rotate.setInterpolator(new LinearInterpolator());
                wifiIcon.setAnimation(rotate);
                rotate.start();

                wifiNameView.setTextColor(Color.parseColor(dark ? "#80ffffff" : "#61000000"));
                wifiNameView.setText(R.string.connecting);
            }
        });

        // Built here but attached to the container only by updateDeviceViews, when there are no
        // devices.
        searchView = View.inflate(activity, R.layout.device_searching_dialog, null);
        vpnTipsView = (TextView) searchView.findViewById(R.id.vpn_tips);
        playOnPhoneView = searchView.findViewById(R.id.play_on_phone);
        playOnPhoneView.setOnClickListener(playOnPhoneListener);
        TextView searchingTitle = (TextView) searchView.findViewById(R.id.searching_title);
        searchingTitle.setTextColor(dark ? Color.parseColor("#b3ffffff") : Color.argb(221, 0, 0, 0));
        TextView searchMsg = (TextView) searchView.findViewById(R.id.search_msg);
        searchMsg.setTextColor(Color.parseColor(dark ? "#80ffffff" : "#8a000000"));
        vpnTipsView.setTextColor(Color.parseColor(dark ? "#80ffffff" : "#8a000000"));

        deviceList = new DeviceListView(activity, dark);
        // Setting the listener calls onDataSetChanged right away, so the container is filled
        // before the call below.
        deviceList.setOnDataSetChangeListener(this);
        deviceList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Row clicks are forwarded with this panel and the row position, the same positions
        // getDevice accepts.
        deviceList.getAdapter().setItemClickListener(new ClickableListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (actionListener != null) {
                    actionListener.onDeviceClick(CastDevicePanel.this, itemView, position);
                }
            }
        });
        updateDeviceViews(deviceList.getAdapter().getItems());
    }

    /**
     * Tries the explicit system Wi-Fi settings component first. If starting it throws, for example
     * because no such activity exists, it falls back to the generic ACTION_WIFI_SETTINGS intent.
     * When both fail, only a stack trace is printed.
     */
    private void openWifiSettings() {
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
        try {
            activity.startActivity(i);
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }

    /**
     * Returns early once release has set the activity to null. The zone listeners are attached
     * after show, to the same view instance passed to setView, so they work in the dialog already
     * on screen. If show throws, they are still attached, to a view that is never displayed.
     */
    private void showHelpDialog() {
        if (activity == null) {
            return;
        }
        final View dialogV = View.inflate(activity, R.layout.ensure_dialog, null);
        try {
            new AlertDialog.Builder(activity)
                    .setView(dialogV)
                    .setPositiveButton(R.string.feedback, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics.logEvent("cast_to", "feedback");
                            DialogHelper.showIssueDialog(activity, "cast_to");
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        dialogV.findViewById(R.id.support_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("cast_to", "supported_device");
                supportedDevicesDialog.show();
            }
        });
        dialogV.findViewById(R.id.faq_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("cast_to", "help");
                activity.startActivity(new Intent(activity, WebActivity.class));
            }
        });

    }

    /**
     * Delegates to the adapter with the same positions that row clicks report.
     */
    @Override
    public ConnectableDevice getDevice(int position) {
        return deviceList.getAdapter().getItem(position);
    }

    /**
     * Only stops the row animations of a ConnectedDevicesAdapter; selectedItem and the list are
     * left as they are.
     */
    @Override
    public void clearSelection() {
        ClickableListAdapter<ConnectableDevice> adapter = deviceList.getAdapter();
        if (adapter != null && adapter instanceof ConnectedDevicesAdapter) {
             ((ConnectedDevicesAdapter) adapter).stopAnimations();
        }
    }

    @Override
    public void notifyAdapterChanged() {
        deviceList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Posts a Runnable that reschedules itself. Each run drops pending copies of itself, shows or
     * hides the VPN tip from vpnChecker.isVpnConnected(), and posts itself again 1000 ms later, so
     * the tip refreshes about once a second until stopVpnPolling runs.
     */
    private void startVpnPolling() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // removeCallbacks(this) only drops this Runnable instance, which keeps one pending
                // run per poll loop.
                handler.removeCallbacks(this);
                if (vpnTipsView != null) {
                    // INVISIBLE keeps the tip's layout space, so the searching view does not shift
                    // as the VPN state changes.
                    vpnTipsView.setVisibility(vpnChecker != null && vpnChecker.isVpnConnected() ? View.VISIBLE : View.INVISIBLE);
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * A null token removes every callback and message queued on this handler.
     */
    private void stopVpnPolling() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Play on phone is only offered for a MediaFile with a non-HTTP path; any other item clears
     * the selection. The dialog is not shown while the activity is finishing or destroyed, and then
     * neither holder registration nor polling start, as no onDismiss would undo them.
     */
    @Override
    public void showDialog(MediaItem item) {
        if (item instanceof MediaFile && !MediaTitleHelper.isHttpUrl(item.getFilePath())) {
            selectedItem = item;
        } else {
            selectedItem = null;
        }
        // A shared item still waiting for a device gets the "search later" row, which carries it on.
        if (activity instanceof MainActivity) {
            // Read on every show, so the adapter reflects the pending results at that moment; null
            // hides the later row and clears the stream reference. The casts hold because
            // DeviceListView always creates a ConnectedDevicesAdapter.
            IntentParser.Results pending = ((MainActivity) activity).getIntentResults();
            ((ConnectedDevicesAdapter) deviceList.getAdapter()).setShowLater(pending != null);
            ((ConnectedDevicesAdapter) deviceList.getAdapter()).setStreamRef(pending);
        }
        if (dialog != null && activity != null && activity instanceof Activity && !activity.isDestroyed() && !activity.isFinishing()) {
            // Redraws the rows so the later-row settings made above take effect.
            notifyAdapterChanged();
            dialog.show();
            // Read after show, once the dialog has created its buttons.
            feedbackButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(darkTheme ? Color.parseColor("#212121") : Color.WHITE));
            }
            registerWifiReceiver();
            ClickableListAdapter<ConnectableDevice> adapter = deviceList.getAdapter();
            // Returning here skips holder registration and polling, but the receiver is already
            // registered; onDismiss still unregisters it.
            if (adapter == null) {
                return;
            }
            updateDeviceViews(adapter.getItems());
            // The device list and the disconnect button are brought up to date with the current
            // items before the dialog is first seen.
            updateDisconnectButton(adapter.getItems());
            updatePlayOnPhone();
        } else {
            return;
        }
        // A failed registration is only logged; onDismiss and release unregister the same way.
        try {
            ExtendedHolder.getSharedInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startVpnPolling();
    }

    /**
     * GONE takes the feedback button out of the button-bar layout instead of leaving a gap.
     */
    public void setFeedbackVisible(boolean visible) {
        if (feedbackButton != null) {
            feedbackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePlayOnPhone() {
        if (playOnPhoneView != null) {
            playOnPhoneView.setVisibility(selectedItem == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Event handler for pending media slots. It needs only a video path: unlike showDialog, it
     * does not check for MediaFile or a non-HTTP path. A null slot, null media or non-video path
     * is ignored and keeps the current selection.
     */
    @Subscribe
    public void onReceivePending(ExtendedHolder.MediaSlot pending) {
        // The nested ternary turns a null slot or null media into a null path without
        // dereferencing either.
        String path = pending == null ? null : (pending.media == null ? null : pending.media.getFilePath());
        if (pending == null || !MediaTitleHelper.isVideoPath(path)) {
            return;
        }
        selectedItem = pending.media;
        updatePlayOnPhone();
    }

    /**
     * Shows the positive (disconnect) button if any listed device reports isConnected, and hides
     * it otherwise. For example, with three devices where only the second is connected, the loop
     * stops at the second and the button is shown. A null or empty list falls through to hiding.
     */
    private void updateDisconnectButton(ArrayList<ConnectableDevice> devices) {
        if (devices != null && devices.size() > 0) {
            boolean hasConnected = false;
            for (ConnectableDevice d : devices) {
                if (d.isConnected()) {
                    hasConnected = true;
                    break;
                }
            }
            if (hasConnected) {
                Button disconnect = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (disconnect != null) {
                    disconnect.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        Button disconnect = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (disconnect != null) {
            disconnect.setVisibility(View.GONE);
        }
    }

    private void registerWifiReceiver() {
        if (activity != null) {
            try {
                activity.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions are caught because unregistering a receiver that is not registered throws, which
     * happens if onDismiss runs twice without a show in between.
     */
    private void unregisterWifiReceiver() {
        if (activity != null) {
            try {
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismissCurrent() {
        // Does nothing once release has run or the activity is finishing or destroyed. Otherwise
        // dismiss() runs, which triggers onDismiss.
        if (dialog == null || activity == null || !(activity instanceof Activity) || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * After release, the activity is null. showDialog and dismissCurrent then do nothing, and the
     * receiver calls skip registration. A dialog still showing gets no onDismiss from a destroyed
     * activity, so polling and the holder registration end here too.
     */
    @Override
    public void release() {
        // Detaches the list from the discovery manager so no more device callbacks reach this
        // panel.
        deviceList.stopDiscovery();
        stopVpnPolling();
        try {
            ExtendedHolder.getSharedInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vpnChecker != null) {
            vpnChecker.releaseActivity();
            vpnChecker = null;
        }
        if (supportedDevicesDialog != null) {
            supportedDevicesDialog.release();
            supportedDevicesDialog = null;
        }
        activity =  null;
    }

    @Override
    public int getItemCount() {
        return deviceList.getAdapter().getItemCount();
    }

    /**
     * Only the refresh button uses this panel as its click listener, so each call here is a
     * refresh tap.
     */
    @Override
    public void onClick(View v) {
        Analytics.logEvent("cast_to", "refresh");
        if (actionListener != null) {
            actionListener.onRefresh(CastDevicePanel.this, v);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopVpnPolling();
        clearSelection();
        unregisterWifiReceiver();
        try {
            ExtendedHolder.getSharedInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    /**
     * DeviceListView passes each removed device to listeners of this type.
     */
    public interface DeviceSelectListener {
        void onDeviceSelected(ConnectableDevice device);
    }

}
