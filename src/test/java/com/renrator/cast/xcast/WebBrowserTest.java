package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.discovery.DiscoveryManager;
import com.renrator.cast.core.device.TvPlayer;
import com.renrator.cast.xcast.player.MediaItemProxy;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBlockHolder;
import unnamed.DefaultPrefs;
import unnamed.HistoryItem;
import unnamed.HistoryStore;
import unnamed.PlayList;
import unnamed.WebViewFragment;

/**
 * The in-app browser: pages served from this machine, the videos they load in the "Videos"
 * sheet, casting one to a stand-in TV (HLS in stable mode through the stream server), the ad
 * blocker, the address bar and the start page's tutorial. Robolectric's WebView
 * loads nothing, so each test plays the WebView's part: it calls the page-load callbacks the
 * browser's clients receive, and reports every resource the served page names as loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    /**
     * A fresh server per test; contexts may be added after start, as one test does.
     */
    private HttpServer server;
    /**
     * Scheme, host and port of the server, with no trailing slash; paths are appended to it.
     */
    private String base;
    /**
     * The discovery property's value before setUp, or null if it was unset; tearDown restores it.
     */
    private String previousTvs;
    /**
     * Set only by tests that open the control screen; tearDown destroys it when it is non-null.
     */
    private ActivityController<ControlActivity> player;

    @Before
    public void setUp() throws Exception {
        // The stand-in TV discovery finds; the user has let the app run in the background, so the
        // player screen shows no battery guide.
        previousTvs = System.setProperty(DiscoveryManager.TVS_PROPERTY, "Kitchen:Chromecast");
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/clip.html", "text/html", "<html><head><title>Clip page</title></head><body>"
                + "<img src=\"/logo.png\"><video src=\"/media/clip.mp4\" controls></video></body></html>");
        serve("/text.html", "text/html", "<html><head><title>Text page</title></head><body>"
                + "<img src=\"/logo.png\"><p>No video here.</p></body></html>");
        serve("/live.html", "text/html", "<html><head><title>Live page</title></head><body>"
                + "<video src=\"/hls/master.m3u8\"></video></body></html>");
        // Only the 1280x720 variant's playlist is served; the 640x360 one under /hls/sd returns
        // 404 because no context matches that path, which the failing-stream test needs.
        serve("/hls/hd/index.m3u8", "application/x-mpegurl", "#EXTM3U\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST\n");
        serve("/logo.png", "image/png", "png");
        // The body is plain text: the tests check URLs and listing, not playable media.
        serve("/media/clip.mp4", "video/mp4", "not really a video");
        // Two variants, each with a BANDWIDTH and a RESOLUTION and a path relative to the master's
        // directory.
        serve("/hls/master.m3u8", "application/x-mpegurl", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhd/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=600000,RESOLUTION=640x360\nsd/index.m3u8\n");
        server.start();
        // Built after start from the port the system actually assigned.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Clearing here as well as in tearDown keeps items left by an earlier run out of the
        // sheet.
        PlayList.getInstance().clear();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        if (player != null) {
            player.pause().stop().destroy();
        }
        // Process-wide singletons.
        PlayList.getInstance().clear();
        MediaPlayerManager.getInstance().setMedia(null);
        MediaPlayerManager.getInstance().setState(PlayerState.IDLE);
        MediaPlayerManager.getInstance().setDevice(null);
        // aListedAdHostIsNotLoaded switches the blocker off, so it is switched back on for the
        // next test.
        AdBlockHolder.getInstance().setEnabled(true);
        if (previousTvs == null) {
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        } else {
            System.setProperty(DiscoveryManager.TVS_PROPERTY, previousTvs);
        }
    }

    @Test
    public void theDrawerOpensTheBrowserOnItsStartPageOfSites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.web_browser, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), next.getComponent().getClassName());
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, next).setup().get();
        idle();
        RecyclerView sites = (RecyclerView) browser.findViewById(R.id.recyclerView);
        // The start page lists 12 sites.
        assertEquals(12, sites.getAdapter().getItemCount());

        // A site opens in the page view.
        sites.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sites.layout(0, 0, 1000, 2000);
        sites.getChildAt(1).performClick();
        idle();
        // The site loads in the page view, and the address bar shows the same address.
        assertEquals("https://vimeo.com", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals("https://vimeo.com", ((TextView) browser.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void howToUsePagesThroughTheTutorialAndGoesOnceFinished() {
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class).setup().get();
        idle();
        View howToUse = browser.findViewById(R.id.how_to_use);
        howToUse.performClick();
        idle();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
        // The tutorial has three pages.
        assertEquals(3, pager.getAdapter().getCount());

        // Closed before the last page, the tutorial stays on offer.
        tutorial.findViewById(R.id.close).performClick();
        idle();
        // Closing early leaves the entry visible, so the tutorial can be opened again.
        assertEquals(View.VISIBLE, howToUse.getVisibility());

        howToUse.performClick();
        idle();
        tutorial = ShadowDialog.getLatestDialog();
        pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
        // Each click on the right pane moves one page forward, from 0 to 1 and then to 2, the last
        // page.
        for (int page = 1; page < 3; page++) {
            tutorial.findViewById(R.id.right_pane).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // "Done" on the last page closes it for good.
        tutorial.findViewById(R.id.right_pane).performClick();
        idle();
        assertFalse(tutorial.isShowing());
        assertEquals(View.GONE, howToUse.getVisibility());
        // Finishing stores "how_to_use" as true, which keeps the entry hidden.
        assertTrue(DefaultPrefs.loadBoolean("how_to_use", false));
    }

    @Test
    public void aVideoThePageLoadsIsListedInTheSheet() throws Exception {
        WebBrowser browser = open(base + "/clip.html");
        loadPage(browser, base + "/clip.html", "Clip page");

        View row = sheetRows(browser).getChildAt(0);
        assertEquals(1, sheetRows(browser).getChildCount());
        // Named after the page, as the WebView reports its title.
        assertEquals(webView(browser).getTitle(), text(row, R.id.title));
        assertEquals("mp4", text(row, R.id.mime_type));
        // Only the video enters the playlist, although the image was also reported as loaded.
        assertEquals(base + "/media/clip.mp4", PlayList.getInstance().getItem(0).getUrl());
    }

    @Test
    public void aVideoOpenedAsThePageItselfIsListed() throws Exception {
        WebBrowser browser = open(base + "/media/clip.mp4");
        WebView view = webView(browser);
        // When the page itself is the video, the page-start callback alone lists it, with no
        // resources reported.
        shadowOf(view).getWebViewClient().onPageStarted(view, base + "/media/clip.mp4", null);
        idle();

        assertEquals(1, sheetRows(browser).getChildCount());
        assertEquals(base + "/media/clip.mp4", PlayList.getInstance().getItem(0).getUrl());
    }

    @Test
    public void aVideoSiteLinkWithNothingExtractedReportsAFailure() throws Exception {
        // The Vimeo link names no video id, so nothing is fetched; the YouTube stand-in finds no
        // streams.
        for (String link : new String[]{"https://player.vimeo.com/video/none", "https://www.youtube.com/watch?v=none"}) {
            final java.util.List<unnamed.SearchCallback.SearchStatus> reported = new java.util.ArrayList<>();
            // Calls the resolver directly; the callback only records each status it receives.
            unnamed.VideoUrlResolver.getInstance().resolve(new unnamed.VideoUrlResolver.Source(link, "Page"))
                    .deliver((status, items) -> reported.add(status));
            // Waits up to 50 × 100 ms = 5 s, idling so that a delivery posted to the main thread
            // can run.
            for (int i = 0; i < 50 && reported.isEmpty(); i++) {
                Thread.sleep(100);
                idle();
            }
            // Exactly one status, FAIL, must arrive for each link; the link is the assertion
            // message, so a failure names which one broke.
            assertEquals(link, java.util.Collections.singletonList(unnamed.SearchCallback.SearchStatus.FAIL), reported);
        }
    }

    @Test
    public void castingAListedVideoSendsItsUrlToTheTv() throws Exception {
        // Connecting before the click lets the row start the control screen directly.
        ConnectableDevice tv = connectTv("Kitchen");
        WebBrowser browser = open(base + "/clip.html");
        loadPage(browser, base + "/clip.html", "Clip page");

        sheetRows(browser).getChildAt(0).performClick();
        idle();

        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        player = Robolectric.buildActivity(ControlActivity.class, next).setup();
        idle();
        TvPlayer tvPlayer = (TvPlayer) tv.getCapability(com.renrator.cast.core.service.capability.MediaPlayer.class);
        // A progressive mp4 reaches the TV at the page server's own URL, with no stream server in
        // between.
        assertEquals(base + "/media/clip.mp4", tvPlayer.getMedia().getUrl());
    }

    @Test
    public void aPageWithoutVideoShowsTheEmptyState() throws Exception {
        WebBrowser browser = open(base + "/text.html");
        loadPage(browser, base + "/text.html", "Text page");
        // Gives fetches a fixed 2 s, because an empty playlist gives nothing to wait for.
        waitForFetches();

        browser.findViewById(R.id.source).performClick();
        idle();
        FrameLayout content = (FrameLayout) browser.findViewById(R.id.content_page);
        assertTrue(PlayList.getInstance().isEmpty());
        assertTrue(hasText(content, browser.getString(R.string.web_video_loading)));

        // Nothing found within 10 seconds: the sheet asks to play the video and look again.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(hasText(content, browser.getString(R.string.web_video_refresh)));
    }

    @Test
    public void aMasterPlaylistIsListedOncePerVariant() throws Exception {
        WebBrowser browser = open(base + "/live.html");
        loadPage(browser, base + "/live.html", "Live page");

        RecyclerView rows = sheetRows(browser);
        // One row per variant in the master: two rows here.
        assertEquals(2, rows.getChildCount());
        // Variant paths resolve against the master's directory: hd/index.m3u8 under /hls/ gives
        // base + "/hls/hd/index.m3u8".
        assertEquals(base + "/hls/hd/index.m3u8", PlayList.getInstance().getItem(0).getUrl());
        assertEquals("m3u8", text(rows.getChildAt(0), R.id.mime_type));
        // The RESOLUTION attribute is what each row shows.
        assertEquals("1280x720", text(rows.getChildAt(0), R.id.resolution));
        assertEquals("640x360", text(rows.getChildAt(1), R.id.resolution));
    }

    @Test
    public void aMasterPlaylistWithoutResolutionsListsEachVariant() throws Exception {
        // These contexts are added after start, which HttpServer allows.
        serve("/plain.html", "text/html", "<html><body><video src=\"/hls/plain.m3u8\"></video></body></html>");
        serve("/hls/plain.m3u8", "application/x-mpegurl", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000\nhd/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=600000\nsd/index.m3u8\n");
        WebBrowser browser = open(base + "/plain.html");
        loadPage(browser, base + "/plain.html", "Plain page");

        assertEquals(2, sheetRows(browser).getChildCount());
        // Without resolutions the variants still come out in the master's order.
        assertEquals(base + "/hls/hd/index.m3u8", PlayList.getInstance().getItem(0).getUrl());
        assertEquals(base + "/hls/sd/index.m3u8", PlayList.getInstance().getItem(1).getUrl());
    }

    @Test
    public void inStableModeAnHlsStreamReachesTheTvThroughTheStreamServer() throws Exception {
        ConnectableDevice tv = connectTv("Kitchen");
        WebBrowser browser = open(base + "/live.html");
        RecyclerView rows = liveRowsInStableMode(browser);

        // In stable mode the click first fetches the variant playlist off the main thread, so the
        // loop below waits up to 5 s for the control screen.
        rows.getChildAt(0).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(browser).getNextStartedActivity();
        }
        player = Robolectric.buildActivity(ControlActivity.class, next).setup();
        idle();

        // The TV is sent the stream server's address of the playlist fetched for it, whose segments
        // point at the page's server.
        String sent = ((TvPlayer) tv.getCapability(com.renrator.cast.core.service.capability.MediaPlayer.class))
                .getMedia().getUrl();
        // The TV receives an address on the stream server, not the page server's URL.
        assertTrue(sent, sent.startsWith(MediaItemProxy.buildServerUrl("/")));
        // The player's "data" item points at a local file holding the fetched playlist.
        String playlist = ((unnamed.WebMediaItem) next.getSerializableExtra("data")).getUrl();
        // seg1.ts resolves against hd/index.m3u8's location, giving base + "/hls/hd/seg1.ts", so
        // the segments are still fetched from the page's server.
        assertTrue(new String(Files.readAllBytes(Paths.get(playlist)), StandardCharsets.UTF_8)
                .contains(base + "/hls/hd/seg1.ts"));
    }

    @Test
    public void inStableModeAStreamThatCannotBeFetchedClosesItsProgress() throws Exception {
        connectTv("Kitchen");
        WebBrowser browser = open(base + "/live.html");
        RecyclerView rows = liveRowsInStableMode(browser);

        // The 640x360 variant's playlist is not served.
        rows.getChildAt(1).performClick();
        // The progress dialog appears as soon as the row is clicked, before the fetch is answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(progress.isShowing());
        // After the failed fetch the dialog closes and no screen starts.
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void anHlsStreamForADlnaTvIsFirstOfferedForConversion() throws Exception {
        // Set before connectTv starts discovery, so the only TV found is the one named Living
        // Room; tearDown restores the property.
        System.setProperty(DiscoveryManager.TVS_PROPERTY, "Living Room:DLNA");
        connectTv("Living Room");
        WebBrowser browser = open(base + "/live.html");
        loadPage(browser, base + "/live.html", "Live page");

        sheetRows(browser).getChildAt(0).performClick();
        idle();

        Dialog convert = ShadowDialog.getLatestDialog();
        assertTrue(convert.isShowing());
        // The dialog asks with a checkbox instead of starting the player.
        assertNotNull(convert.findViewById(R.id.checkbox));
    }

    @Test
    public void aListedAdHostIsNotLoaded() throws Exception {
        WebBrowser browser = open(base + "/clip.html");
        ShadowWebView webView = shadowOf(webView(browser));

        // A listed host gets a substitute response whose body is empty: the first read returns -1.
        WebResourceResponse blocked = webView.getWebViewClient()
                .shouldInterceptRequest(webView(browser), "https://securepubads.doubleclick.net/tag/js/gpt.js");
        assertNotNull(blocked);
        assertEquals(-1, blocked.getData().read());
        // A null response lets the WebView load the request itself, as the page's own image does
        // here.
        assertNull(webView.getWebViewClient().shouldInterceptRequest(webView(browser), base + "/logo.png"));

        // With the blocker switched off the same request goes to the network.
        AdBlockHolder.getInstance().setEnabled(false);
        assertNull(webView.getWebViewClient()
                .shouldInterceptRequest(webView(browser), "https://securepubads.doubleclick.net/tag/js/gpt.js"));
    }

    @Test
    public void aWordTypedInTheAddressBarIsSearched() {
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class).setup().get();
        idle();
        browser.findViewById(R.id.address).performClick();
        AutoCompleteTextView input = browser.getUrlInput();
        input.setText("cats");
        // Text that is not an address becomes a search URL with q=cats, and the address bar shows
        // again.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();

        assertEquals("https://www.google.com/search?q=cats", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.address).getVisibility());
    }

    @Test
    public void aSuggestionFromTheHistoryOpensThatPage() {
        HistoryItem visited = new HistoryItem();
        visited.setUrl(base + "/clip.html");
        visited.setTitle("Clip page");
        // The history is saved before the browser is built, so the suggestion adapter can include
        // it.
        new HistoryStore().saveHistory(visited);
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class).setup().get();
        idle();

        AutoCompleteTextView input = browser.getUrlInput();
        ListAdapter suggestions = input.getAdapter();
        // Row 0 repeats what is typed; the visited pages follow.
        View row = suggestions.getView(1, null, (ViewGroup) input.getParent());
        assertEquals(base + "/clip.html", ((TextView) row).getText().toString());
        row.performClick();
        idle();

        assertEquals(base + "/clip.html", shadowOf(webView(browser)).getLastLoadedUrl());
    }

    @Test
    public void helpOpensAtTheAskedSection() {
        WebActivity help = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("anchor", "web_play")).setup().get();

        WebView page = (WebView) help.findViewById(R.id.webview);
        // The anchor extra becomes the fragment of the bundled help page's URL.
        assertEquals("file:///android_res/raw/help.html#web_play", shadowOf(page).getLastLoadedUrl());
    }

    private void serve(String path, final String type, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // HttpServer matches contexts by path prefix; each path registered here gets a 200 with
        // the given Content-Type.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A length of -1 sends no body, as HEAD requires; for other methods the length is the
            // UTF-8 byte count.
            exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            // Closing ends the exchange, so the client sees the response complete.
            exchange.close();
        });
    }

    private static WebBrowser open(String url) {
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class,
                new Intent().putExtra("extra_url", url)).setup().get();
        idle();
        // Checks that the URL from "extra_url" reached the page view before any test goes on.
        assertEquals(url, shadowOf(webView(browser)).getLastLoadedUrl());
        return browser;
    }

    /**
     * What the WebView reports while it shows the served page: the load callbacks, the title,
     * then every resource the page names, as loaded.
     */
    private void loadPage(WebBrowser browser, String url, String title) throws Exception {
        WebView view = webView(browser);
        ShadowWebView shadow = shadowOf(view);
        // Runs the client's page-start and page-finish callbacks for the shown URL.
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.getWebChromeClient().onReceivedTitle(view, title);
        // Reads the page over HTTP and takes each src="..." value; in clip.html these are
        // /logo.png and /media/clip.mp4.
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(read(url));
        while (src.find()) {
            // Each value is appended to base, so pages must give root-relative paths.
            shadow.getWebViewClient().onLoadResource(view, base + src.group(1));
        }
        idle();
    }

    /** The live page's variants in the sheet, with stable mode switched on. */
    private RecyclerView liveRowsInStableMode(WebBrowser browser) throws Exception {
        loadPage(browser, base + "/live.html", "Live page");
        RecyclerView rows = sheetRows(browser);
        // The switch shows on until it is first touched; only a touch turns the mode on.
        SwitchCompat stable = (SwitchCompat) browser.findViewById(R.id.switch_button);
        // setChecked fires the change listener only when the value changes, so turning the switch
        // off and on guarantees one "on" event even if it already shows as checked.
        stable.setChecked(false);
        stable.setChecked(true);
        return rows;
    }

    /** Waits until the resources have been looked at and what they found is in the playlist. */
    private static void waitForFetches() throws InterruptedException {
        // Always waits 20 × 100 ms = 2 s, idling between sleeps so posted results land.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static RecyclerView sheetRows(WebBrowser browser) throws InterruptedException {
        // Polls up to 5 s for a first item; after the deadline it goes on even if the list is
        // still empty.
        long end = System.currentTimeMillis() + 5000;
        while (PlayList.getInstance().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        // Tapping the source button opens the sheet into content_page.
        browser.findViewById(R.id.source).performClick();
        idle();
        RecyclerView rows = (RecyclerView) browser.findViewById(R.id.content_page).findViewById(R.id.recyclerView);
        if (rows == null) {
            fail("the sheet shows no list");
        }
        // Laying out the list makes the adapter bind rows, which getChildAt then returns.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    private static WebView webView(WebBrowser browser) {
        // The page view lives in the WebViewFragment held in fragment_container.
        WebViewFragment page = (WebViewFragment) browser.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return (WebView) page.getView().findViewById(R.id.webview);
    }

    private static ConnectableDevice connectTv(String name) {
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        // start() lets discovery pick up the TV property set in setUp or by the test.
        discovery.start();
        for (ConnectableDevice device : discovery.getAvailableDevices()) {
            // Takes the first device whose friendly name matches exactly, connects it and hands it
            // to the player manager.
            if (device.getFriendlyName().equals(name)) {
                device.connect();
                MediaPlayerManager.getInstance().setDevice(device);
                idle();
                return device;
            }
        }
        // Reached when discovery listed no device with that name.
        throw new AssertionError(name + " not discovered");
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole response, then decodes it as UTF-8, the encoding serve uses.
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first for a TextView whose text exactly equals the given text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // Runs the main looper's queued tasks so posted work finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
