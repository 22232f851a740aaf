package com.renrator.cast.xcast;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renrator.cast.xcast.view.MyLinearLayoutManager;

import java.util.ArrayList;

import unnamed.SourceInfo;
import unnamed.SupportedSiteAdapter;

/**
 * Dialog listing the kinds of TV and streaming box the app can cast to: one row per service the
 * app tells apart (name, service name as the device list shows it, icon).
 */
public class SupportedDevicesDialog {
    private static final int[] NAMES = {R.string.supported_chromecast, R.string.supported_firetv,
            R.string.supported_roku, R.string.supported_airplay, R.string.supported_webos,
            R.string.supported_netcast, R.string.supported_dlna};
    private static final String[] SERVICES = {"Chromecast", "FireTV", "Roku", "AirPlay",
            "webOS TV", "Netcast TV", "DLNA"};
    private static final int[] ICONS = {R.drawable.ic_chromecast, R.drawable.ic_img_device_firetv,
            R.drawable.ic_img_roku, R.drawable.ic_img_airplay, R.drawable.ic_img_webos,
            R.drawable.ic_img_webos, R.drawable.ic_img_device_default};

    private Activity activity;
    private AlertDialog dialog;

    public SupportedDevicesDialog(Activity activity) {
        this.activity = activity;
    }

    /** Builds the dialog on first use. */
    public void show() {
        if (dialog == null) {
            ArrayList<SourceInfo> devices = new ArrayList<>();
            for (int i = 0; i < NAMES.length; i++) {
                SourceInfo info = new SourceInfo();
                info.setLabel(activity.getString(NAMES[i]));
                info.setUri(SERVICES[i]);
                info.setIconRes(ICONS[i]);
                devices.add(info);
            }
            SupportedSiteAdapter adapter = new SupportedSiteAdapter();
            adapter.setItems(devices);
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            list.setAdapter(adapter);
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.supported_devices)
                    .setView(list)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
        dialog.show();
    }

    /** Closes the dialog if it is open and lets go of the activity. */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }
}
