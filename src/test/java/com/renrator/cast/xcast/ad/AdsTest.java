package com.renrator.cast.xcast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrator.cast.xcast.HistoryActivity;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.iab.PurchaseState;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.HistoryItem;
import unnamed.HistoryStore;
import unnamed.MediaLibraryTest.MediaStoreProvider;
import unnamed.PurchaseChecker;
import unnamed.VideoFragment;
import unnamed.VideoListFragment;

/**
 * The ads an unpaid user gets, as the app starts and shows them: the lists' native ad slots, the
 * reload of an ad past its 30 minutes, the splash ad and the funny ad entry. The ad classes are
 * instrumented so that their clock is the test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renrator.cast.xcast.ad")
public class AdsTest {

    private Application app;
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted so the app can scan the Movies folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File movie = new File(movies, "a.mp4");
        movie.createNewFile();
        // The MediaStore the app queries holds this one video.
        MediaStoreProvider.videos.clear();
        MediaStoreProvider.videos.add(new Object[]{1, movie.getAbsolutePath(), 5000, 100, "1280x720", 1280, 720, "video/mp4"});
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Each test starts as a new process does: no DummyActivity yet, and a clock past the first
        // seconds (the test clock starts near 0; DummyActivity counts 3 s from the last launch).
        DummyActivity.current = null;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /** Closes the screens a test opened, so that no list of it still listens for ads. */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity> main : started) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Runs every task posted to the main looper so far, including ones due on the test clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen, and the DummyActivity it launches for the ads as Android would. */
    private ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        // Robolectric does not start activities itself, so only a DummyActivity intent is built
        // and set up here; a null intent or any other activity is left alone.
        if (launched != null && DummyActivity.class.getName().equals(launched.getComponent().getClassName())) {
            Robolectric.buildActivity(DummyActivity.class, launched).setup();
        }
        idle();
        return main;
    }

    /** Opens the Movies folder of the Video section and returns its list screen once shown. */
    private VideoListFragment openMovies(MainActivity main) throws Exception {
        // Polls for up to 500 rounds of 10 ms, about 5 s, because the video scan and list binding
        // may finish off the main thread. The sleep gives that work time before the next idle.
        for (int i = 0; i < 500; i++) {
            idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = shown == null || shown.getView() == null ? null
                    : (RecyclerView) shown.getView().findViewById(R.id.list);
            if (shown instanceof VideoListFragment && list.getChildCount() > 0) {
                return (VideoListFragment) shown;
            }
            // From the folder screen, taps the Movies row once; the next round then sees the list
            // screen.
            if (shown instanceof VideoFragment && list != null) {
                for (int row = 0; row < list.getChildCount(); row++) {
                    TextView title = (TextView) list.getChildAt(row).findViewById(R.id.title);
                    if (title != null && "Movies".contentEquals(title.getText())) {
                        list.getChildAt(row).performClick();
                        break;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the Movies list did not open");
    }

    /**
     * Walks up the parent chain; true only when parent is a strict ancestor, never for the view
     * itself.
     */
    private static boolean isInside(View view, View parent) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unpaidUsersListsGetTheirAdSlotsAndAPaidUsersNone() throws Exception {
        // A saved page gives History one row besides its ad and clear-all rows.
        HistoryItem page = new HistoryItem();
        page.setUrl("https://example.org/news");
        new HistoryStore().saveHistory(page);
        VideoListFragment list = openMovies(startApp().get());
        View ad = list.getAdView();
        assertNotNull(ad);
        assertTrue(isInside(ad, list.getView().findViewById(R.id.list)));
        // One row for the single video plus one ad slot.
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        // History heads its list with the ad the app loaded at start: ad, clear-all row, page.
        assertEquals(3, historyRows());

        // The purchase stays in effect for the rest of this test, including the screens started
        // next.
        PurchaseChecker.setPurchased("com.camerasideas.xcast.removead");
        list = openMovies(startApp().get());
        assertNull(list.getAdView());
        // Only the video row remains; a paid user gets no ad slot.
        assertEquals(1, ((RecyclerView) list.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(2, historyRows());
    }

    private int historyRows() {
        // A new History screen each call, destroyed afterwards so it stops listening for ads.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        idle();
        int rows = ((RecyclerView) history.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        history.pause().stop().destroy();
        return rows;
    }

    @Test
    public void anAdOlderThan30MinutesIsDroppedAndANewOneLoaded() {
        ActivityController<MainActivity> main = startApp();
        assertNotNull(DummyActivity.current);
        // The video list asks its manager for ads on every resume.
        VideoFolderAdManager manager = VideoFolderAdManager.getInstance();
        manager.loadAd();
        idle();
        VideoFolderAd first = manager.takeAd();
        assertTrue(first.isLoaded());

        // The user leaves the app for a while.
        main.pause().stop().destroy();
        // Already destroyed here, so tearDown must not destroy it a second time.
        started.remove(main);
        // 29 minutes is still within the ad's 30, so the same ad must come back.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        manager.loadAd();
        idle();
        assertSame(first, manager.takeAd());

        // Now 31 minutes have passed since the first ad loaded, past its 30, so it must be
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        manager.loadAd();
        idle();
        VideoFolderAd second = manager.takeAd();
        assertTrue(first.isExpired());
        assertNotSame(first, second);
        assertTrue(second.isLoaded());
    }

    /** Records what the splash ad reports. */
    private static class SplashEvents implements SplashAdLoader.SplashAdListener {
        boolean opened;
        boolean closed;

        @Override
        public void onReady() {
        }

        @Override
        public void onFailed(int error) {
        }

        @Override
        public void onOpened() {
            opened = true;
        }

        @Override
        public void onClosed() {
            closed = true;
        }
    }

    @Test
    public void splashAdShowsOnceLoadedAndNotWhenExpired() {
        // The app started loading the splash ad (AdManager.init); a launcher screen listens to it.
        idle();
        SplashEvents events = new SplashEvents();
        // The idle above let the load started at app init finish, so the ad is ready at once.
        SplashAdLoader splash = SplashAdManager.getInstance().loadSplashAd(app, events);
        assertTrue(splash.isReady());
        startApp();
        assertTrue(events.opened);
        assertTrue(events.closed);

        SplashEvents late = new SplashEvents();
        SplashAdLoader expired = SplashAdManager.getInstance().loadSplashAd(app, late);
        idle();
        assertTrue(expired.isReady());
        // 31 minutes puts the loaded splash ad past its 30, so the next start must release it
        // instead of showing it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        startApp();
        assertFalse(late.opened);
        assertTrue(expired.isReleased());
    }

    @Test
    public void funnyAdEntryOpensTheAdWithItsEffects() {
        MainActivity main = startApp().get();
        View entry = main.findViewById(R.id.funny_ad);
        assertEquals(View.VISIBLE, entry.getVisibility());

        entry.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FunnyAdActivity.class.getName(), intent.getComponent().getClassName());
        FunnyAdActivity funny = Robolectric.buildActivity(FunnyAdActivity.class, intent).setup().get();
        idle();
        FrameLayout container = (FrameLayout) funny.findViewById(R.id.funny_ad_container);
        assertNotNull(container.findViewById(R.id.funny_ad_layout));
        // The effects, the ad and the skip button.
        assertEquals(3, container.getChildCount());

        container.findViewById(R.id.refresh_btn).performClick();
        assertTrue(funny.isFinishing());
    }

    @Test
    public void theNextMainScreenStartsANewDummyOnceTheLastOneIsDestroyed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class, launched).setup();
        // DummyActivity finishes itself as soon as it is set up.
        assertTrue(dummy.get().isFinishing());
        // Android destroys the finished dummy; the user later comes back to a new main screen.
        dummy.destroy();
        startApp();
        assertNotNull(DummyActivity.current);
        // It must be a fresh instance, not the destroyed one still held from before.
        assertNotSame(dummy.get(), DummyActivity.current);
    }

    @Test
    public void aPurchaseHidesTheFunnyEntryAndAdsLoadedLaterNoLongerReachIt() {
        MainActivity main = startApp().get();
        FunnyAdEntryImageView entry = (FunnyAdEntryImageView) main.findViewById(R.id.funny_ad);
        FunnyNativeAd ad = FunnyAdManager.getInstance().getOrCreateAd();
        assertTrue(ad.isLoaded());

        // The billing service tells the main screen of the purchase.
        PurchaseChecker.setPurchased("com.camerasideas.xcast.removead");
        main.onAdStatusChanged(PurchaseState.PurchasedSuccessfully.name());
        assertEquals(View.GONE, entry.getVisibility());
        Drawable icon = entry.getDrawable();

        // This stands for a load that finishes after the purchase; the hidden entry must keep the
        // icon it had.
        FunnyAdManager.getInstance().onLoaded(ad);
        assertSame(icon, entry.getDrawable());
    }

    @Test
    public void aRoundEntryIconLeavesTheAdsOwnIconUsable() {
        int size = DisplayUtils.dpToPx(app, 48);
        // Decoded images are immutable, as the ad's icon is.
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap round = FunnyAdEntryImageView.makeRoundIcon(icon);
        assertNotNull(round);
        // makeRoundIcon must build a new bitmap and leave its input unrecycled, since the ad still
        // uses that icon.
        assertFalse(icon.isRecycled());
    }

    /** Records what a self-promotion ad reports. */
    private static class SelfAdEvents implements PromoAdLoader.NativeAdListener {
        View loaded;
        boolean failed;
        boolean clicked;

        @Override
        public void onLoaded(View rootView) {
            loaded = rootView;
        }

        @Override
        public void onFailed(NativeErrorCode errorCode) {
            failed = true;
        }

        @Override
        public void onClicked() {
            clicked = true;
        }
    }

    /** The remote config's self-promotion list with one app, as the funny ad's fallback reads it. */
    private static String selfAd(String pkg, File icon, File cover) {
        // Values go in unescaped, so the package and paths must hold no quote or backslash.
        return "[{\"package\":\"" + pkg + "\",\"market_url\":\"market://details?id=" + pkg
                + "\",\"app_name\":\"Game\",\"app_icon\":\"" + icon + "\",\"app_cover\":\"" + cover + "\"}]";
    }

    /** Binds the ad and waits for its images to load off the main thread. */
    private SelfAdEvents bindSelfAd(String campaigns) throws Exception {
        SelfAdEvents events = new SelfAdEvents();
        new PromoAdLoader().bindView(app, campaigns, R.layout.funny_native_ad, events);
        // Waits up to 300 rounds of 10 ms, about 3 s. If neither callback arrives, the events are
        // returned unset, so the caller's assertion fails instead of the test hanging.
        for (int i = 0; i < 300 && events.loaded == null && !events.failed; i++) {
            Thread.sleep(10);
            idle();
        }
        return events;
    }

    @Test
    public void aSelfPromotionAdWithoutItsImageFailsAndATapThatNoAppTakesOpensNothing() throws Exception {
        File image = new File(app.getFilesDir(), "game.png");
        // A real 8×8 PNG, so the icon decodes.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cover file is never written, so loading the ad's images fails even though the icon
        // exists.
        assertTrue(bindSelfAd(selfAd("com.example.first", image, new File(app.getFilesDir(), "cover.png"))).failed);

        SelfAdEvents shown = bindSelfAd(selfAd("com.example.second", image, image));
        assertNotNull(shown.loaded);
        // Neither the Play Store nor any other app takes the market URL.
        shadowOf(app).checkActivities(true);
        shown.loaded.performClick();
        assertTrue(shown.clicked);
    }
}
