/*
 * Robolectric tests of the browsing-history screen. visit records a page by loading a URL into a
 * WebView and passing a title to BrowserChromeClient.onReceivedTitle; open then starts
 * HistoryActivity from the intent its start method fires, and the tests count, read and click the
 * list's rows. In the list, row 0 holds the clear-all button and the pages follow; an ad row sits
 * among them only while an ad is loaded and ad removal is not bought. Ad state is static and
 * outlives a test, so tearDown destroys every opened screen and clears it.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.renrator.cast.xcast.ad.DummyActivity;
import com.renrator.cast.xcast.ad.VideoFolderAdManager2;

import unnamed.BrowserChromeClient;
import unnamed.HistoryStore;
import unnamed.PurchaseChecker;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Controllers made by open, kept so tearDown can destroy each; the second test also pauses and
     * resumes the first one, at index 0.
     */
    private final List<ActivityController<HistoryActivity>> screens = new ArrayList<>();

    /**
     * Closes the screens, so that none still takes the ad of a later test, and lets the next
     * tests start as the app does, with no ad loaded.
     */
    @After
    public void tearDown() {
        for (ActivityController<HistoryActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // A static field, so it would keep the last built DummyActivity into the next test unless
        // cleared here.
        DummyActivity.current = null;
        VideoFolderAdManager2.getInstance().replaceAd(null);
    }

    private HistoryActivity open() {
        // HistoryActivity.start needs an Activity to start from; a plain host is set up, and the
        // intent it fired is taken from its shadow, so the screen gets the same intent the app
        // would send.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        screens.add(screen);
        // Runs what the screen posted to the main looper while starting, before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The browser saves each page whose title arrives. */
    private void visit(String url) {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(browser);
        page.loadUrl(url);
        // The client is given the page that loaded the URL, so the saved entry pairs the title
        // "News" with that URL.
        new BrowserChromeClient(null, page).onReceivedTitle(page, "News");
    }

    @Test
    public void visitedPageShowsInHistoryAndOpeningItNeedsPremium() {
        visit("https://example.org/news");

        HistoryActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // Two rows: the clear-all row at index 0 and the one visited page at index 1.
        assertEquals(2, list.getChildCount());
        TextView url = (TextView) list.getChildAt(1).findViewById(R.id.url);
        assertEquals("https://example.org/news", url.getText().toString());

        // No purchase has been made in this test, so a tap on a page sends the user to
        // PremiumActivity instead of the browser.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withHistoryUnlockedEachRowOpensItsOwnPageBeforeAndAfterTheAdGoes() {
        visit("https://example.org/news");
        visit("https://example.org/sport");
        // The app loads the list's ad at start; the user has bought bookmarks and history.
        Robolectric.buildActivity(DummyActivity.class).setup();
        PurchaseChecker.setPurchased("com.renrator.xcast.bookmarks_history");
        HistoryActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        // Rows: clear-all, first page, the ad, second page. The ad opens no page.
        assertEquals(4, laidOut(list).getChildCount());
        list.getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Index 3 is the second page, after the ad at index 2.
        assertOpens(activity, list.getChildAt(3));

        // The user also buys ad removal; back on the screen the ad is gone.
        PurchaseChecker.setPurchased("com.camerasideas.xcast.removead");
        // Pause and resume bring the screen back to the foreground, as the user returning to it
        // would.
        screens.get(0).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows once the ad row is gone: clear-all and the two pages, so the second page
        // moves up to index 2.
        assertEquals(3, laidOut(list).getChildCount());
        assertOpens(activity, list.getChildAt(2));
    }

    /** The row opens the browser on the page it shows. */
    private static void assertOpens(HistoryActivity activity, View row) {
        String url = ((TextView) row.findViewById(R.id.url)).getText().toString();
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the row opened nothing", next);
        assertEquals(WebBrowser.class.getName(), next.getComponent().getClassName());
        // The browser must receive the URL the row shows, under the extra key "extra_url".
        assertEquals(url, next.getStringExtra("extra_url"));
    }

    /**
     * A RecyclerView only has child views after a layout pass, so this measures and lays it out at
     * a fixed size of 1000 by 3000 pixels; after an adapter change, getChildCount would otherwise
     * still count the rows of the last pass.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void clearAllEmptiesHistory() {
        visit("https://example.org/news");
        visit("https://example.org/sport");
        HistoryActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Three rows, clear-all plus two pages, and no ad: no DummyActivity is built here, and
        // tearDown cleared any earlier ad.
        assertEquals(3, list.getChildCount());

        // The clear button sits inside the row at index 0.
        list.getChildAt(0).findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // Checks the store itself, not only the list; 50 is the most entries asked for.
        assertEquals(0, new HistoryStore().listHistory(50).size());
    }
}
