package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastDevicePanel;
import unnamed.DeviceConnectionListener;
import unnamed.DevicePicker;
import unnamed.ExtendedHolder;
import unnamed.MediaFile;
import unnamed.MediaItem;

/**
 * The device picker as the main screen opens it from its toolbar: the TVs discovery finds, connecting
 * one (with and without a PIN), disconnecting, and the Wi-Fi hint.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePickerTest {

    /**
     * The screen under test. Each test builds a fresh one after discovery has restarted with the
     * three TVs below.
     */
    private MainActivity activity;
    /**
     * The setting's value before this test, or null if it was unset, so tearDown can put it back.
     */
    private String previousTvs;

    @Before
    public void setUp() {
        // Discovery reads the setting when it starts; the app has started it already, with the
        // setting of whichever test ran before.
        previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Living Room:DLNA;Kitchen:Chromecast;Den:webOS TV");
        // The setting is written before the restart so that the restart reads these three TVs.
        // Each entry is "name:protocol", split at the colon.
        DiscoveryManager.getInstance().start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // The player manager is a process-wide singleton; the next test starts with no device.
        MediaPlayerManager.getInstance().setDevice(null);
        // System.setProperty rejects a null value, so an unset setting has to be cleared instead.
        if (previousTvs == null) {
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        } else {
            System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
        }
    }

    @Test
    public void discoveryListsTheTvsOfTheSetting() {
        AlertDialog picker = openPicker();

        // Three rows, one for each entry of the setting.
        assertEquals(3, deviceList(picker).getChildCount());
        // The text after the colon of an entry shows as that row's contrast text, e.g.
        // "Kitchen:Chromecast" gives "Chromecast".
        assertEquals("DLNA", contrast(row(picker, "Living Room")));
        assertEquals("Chromecast", contrast(row(picker, "Kitchen")));
        assertEquals("webOS TV", contrast(row(picker, "Den")));
    }

    @Test
    public void tappingATvMakesItTheAppsConnectedDevice() {
        row(openPicker(), "Kitchen").performClick();
        idle();

        assertSame(tv("Kitchen"), MediaPlayerManager.getInstance().getDevice());
        assertTrue(MediaPlayerManager.getInstance().isConnected());
        assertEquals(activity.getString(R.string.device_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinPairingSendsTheTypedKey() {
        row(openPicker(), "Den").performClick();
        idle();
        // The spaces are typed on purpose; the service must receive the key trimmed.
        typePin(" 1234 ");

        // Only Den's first service is checked for the key.
        DeviceService service = tv("Den").getServices().iterator().next();
        assertEquals("1234", service.getPairingKey());
        assertSame(tv("Den"), MediaPlayerManager.getInstance().getDevice());
        assertTrue(MediaPlayerManager.getInstance().isConnected());
    }

    @Test
    public void thePickerOfTheOtherScreensAsksForThePinTooAndHandsTheItemBack() {
        // The picker the search and recent-video screens open for a tapped item.
        MediaFile video = new MediaFile();
        video.setFilePath("/sdcard/Movies/trip.mp4");
        List<MediaItem> handedBack = new ArrayList<>();
        // The listener is the list's add, so whatever the picker hands back after connecting lands
        // in handedBack.
        new DevicePicker(activity, handedBack::add).show(video);
        idle();
        // This picker is not opened from the toolbar, so it is fetched as the latest dialog.
        row((AlertDialog) ShadowDialog.getLatestDialog(), "Den").performClick();
        idle();
        typePin("1234");

        assertSame(tv("Den"), MediaPlayerManager.getInstance().getDevice());
        assertEquals(1, handedBack.size());
        assertSame(video, handedBack.get(0));
    }

    @Test
    public void disconnectEndsTheConnection() {
        row(openPicker(), "Kitchen").performClick();
        idle();
        // The picker reopened while a TV is connected offers disconnect as its positive button.
        AlertDialog picker = openPicker();
        View disconnect = picker.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        disconnect.performClick();
        idle();

        assertFalse(tv("Kitchen").isConnected());
        assertFalse(MediaPlayerManager.getInstance().isConnected());
        // Disconnecting also closes the picker.
        assertFalse(picker.isShowing());
    }

    @Test
    public void aPickerNoDismissClosesIsNotKeptRegistered() {
        // Panels as the screens build them. One still shows when its screen is destroyed (a
        // rotation), which releases it; the other is asked to show while the screen is finishing.
        CastDevicePanel open = new CastDevicePanel(activity, false);
        open.showDialog(null);
        // Released while still showing, as a destroyed screen does.
        open.release();
        activity.finish();
        CastDevicePanel late = new CastDevicePanel(activity, false);
        // Shown only after the screen was told to finish.
        late.showDialog(null);

        assertFalse(ExtendedHolder.getSharedInstance().isRegistered(open));
        assertFalse(ExtendedHolder.getSharedInstance().isRegistered(late));
    }

    @Test
    public void aTvDroppingTheConnectionIsReportedToTheScreensListeners() {
        row(openPicker(), "Kitchen").performClick();
        idle();
        // As the video and music lists listen for the connection.
        List<ConnectableDevice> dropped = new ArrayList<>();
        // The listener is added after the connection, so only the drop can reach it.
        activity.addDeviceListener(new DeviceConnectionListener() {
            @Override
            public void onDeviceConnected(ConnectableDevice device) {
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
                dropped.add(device);
            }
        });

        // The drop comes from the TV itself, not from the picker.
        tv("Kitchen").disconnect();
        idle();

        assertEquals(1, dropped.size());
        assertSame(tv("Kitchen"), dropped.get(0));
    }

    @Test
    public void withNoWifiThePickerShowsItsWifiHint() {
        // What the system announces (sticky) when the phone is not on Wi-Fi.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // Sticky, so a receiver that registers only when the picker opens still gets this state.
        activity.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));

        AlertDialog picker = openPicker();

        TextView wifiName = (TextView) picker.findViewById(R.id.wifi_name);
        assertEquals(activity.getString(R.string.wifi_not_connected), wifiName.getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.connect_wifi).getVisibility());
        assertEquals(activity.getString(R.string.no_wifi_tips), ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Dialogs, toasts and listener calls are posted to the main looper; without running it
        // they would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the key into the PIN dialog that is showing and confirms it. */
    private static void typePin(String key) {
        // Relies on the PIN dialog being the newest dialog.
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.edit_text)).setText(key);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private AlertDialog openPicker() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Opens the picker through the same menu item the user taps.
        toolbar.getMenu().performIdentifierAction(R.id.cast, 0);
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** The picker's device list, laid out so that its rows exist. */
    static RecyclerView deviceList(AlertDialog picker) {
        // The list is the container's first child.
        FrameLayout container = (FrameLayout) picker.findViewById(R.id.recyclerView_container);
        RecyclerView list = (RecyclerView) container.getChildAt(0);
        // Robolectric lays nothing out by itself. A 1000 by 2000 pixel frame makes the list create
        // a child for each row that fits in it, so getChildCount counts those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static View row(AlertDialog picker, String name) {
        RecyclerView list = deviceList(picker);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The "search later" row has no name.
            TextView rowName = (TextView) row.findViewById(R.id.name);
            // Nameless rows are skipped rather than failing on null.
            if (rowName != null && rowName.getText().toString().equals(name)) {
                return row;
            }
            // Collected only for the failure message; a nameless row shows as null.
            names.add(rowName == null ? null : rowName.getText().toString());
        }
        throw new AssertionError(name + " not listed; listed: " + names);
    }

    private static String contrast(View row) {
        return ((TextView) row.findViewById(R.id.contrast)).getText().toString();
    }

    static ConnectableDevice tv(String name) {
        for (ConnectableDevice device : DiscoveryManager.getInstance().getAvailableDevices()) {
            // The setting's names are distinct, so the first match is the TV.
            if (device.getFriendlyName().equals(name)) {
                return device;
            }
        }
        throw new AssertionError(name + " not discovered");
    }
}
