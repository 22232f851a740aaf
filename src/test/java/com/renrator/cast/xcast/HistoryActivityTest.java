package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BrowserChromeClient;
import unnamed.HistoryStore;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private HistoryActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The browser saves each page whose title arrives. */
    private void visit(String url) {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(browser);
        page.loadUrl(url);
        new BrowserChromeClient(null, page).onReceivedTitle(page, "News");
    }

    @Test
    public void visitedPageShowsInHistoryAndOpeningItNeedsPremium() {
        visit("https://example.org/news");

        HistoryActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(2, list.getChildCount());
        TextView url = (TextView) list.getChildAt(1).findViewById(R.id.url);
        assertEquals("https://example.org/news", url.getText().toString());

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void clearAllEmptiesHistory() {
        visit("https://example.org/news");
        visit("https://example.org/sport");
        HistoryActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, new HistoryStore().listHistory(50).size());
    }
}
