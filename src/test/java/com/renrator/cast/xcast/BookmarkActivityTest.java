/*
 * Robolectric tests that bookmark pages through BrowserChromeClient and then use BookmarkActivity
 * to list, open, rename and delete them. openPage() lends every page of a test one shared activity
 * and fragment, while openBookmarks() opens the list the way the app does, from the intent that
 * BookmarkActivity.start() fires. Checks go both through the views and straight to BookmarkStore.
 * The tests count on the store being empty when each test starts.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.BaseFragment;
import unnamed.BookmarkStore;
import unnamed.BrowserChromeClient;

/**
 * Robolectric runs each test against a fresh application.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    /** A page shown in a fragment, as the browser shows it. */
    public static class PageFragment extends BaseFragment {
    }

    private AppCompatActivity browser;
    private PageFragment fragment;

    /**
     * The activity and fragment are built on the first call only, so all pages in a test share one
     * host; the snackbar test looks for its views on that host.
     */
    private BrowserChromeClient openPage(String url) {
        if (browser == null) {
            // setup() takes the activity through create, start and resume, so the fragment can be
            // added at once.
            browser = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            fragment = new PageFragment();
            // commitNow() adds the fragment straight away, before any client is built on it.
            browser.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        }
        // Each call gives a new WebView as the whole content, so the client works on the page just
        // loaded.
        WebView page = new WebView(browser);
        browser.setContentView(page);
        page.loadUrl(url);
        return new BrowserChromeClient(fragment, page);
    }

    private BookmarkActivity openBookmarks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is opened through BookmarkActivity.start(), so the test uses the intent that
        // start() really builds.
        BookmarkActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        // The looper is run so anything the list posts while loading has run before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bookmarkedPageShowsInListAndOpensInBrowser() {
        openPage("https://example.org/recipes").addBookmark();
        // The toast is the only sign, short of the store, that the add worked.
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());

        BookmarkActivity activity = openBookmarks();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // One bookmark gives one row.
        assertEquals(1, list.getChildCount());
        TextView url = (TextView) list.getChildAt(0).findViewById(R.id.url);
        assertEquals("https://example.org/recipes", url.getText().toString());

        // Tapping a row must start WebBrowser with the row's URL in the "extra_url" extra.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/recipes", next.getStringExtra("extra_url"));
    }

    @Test
    public void fourthBookmarkByUnpaidUserIsNotSavedAndOffersPremium() {
        openPage("https://example.org/a").addBookmark();
        openPage("https://example.org/b").addBookmark();
        openPage("https://example.org/c").addBookmark();

        openPage("https://example.org/d").addBookmark();
        // The snackbar is shown on a posted task, so the looper runs before its views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        // The store still holds 3 entries, so the refused page was not saved.
        assertEquals(3, new BookmarkStore().getAll().size());
        TextView message = (TextView) browser.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Free users can keep up to 3 bookmarks", message.getText().toString());
        // The offer's action button must open PremiumActivity.
        TextView action = (TextView) browser.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Get premium", action.getText().toString());
        action.performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Opens a row's more menu and calls its item listener directly, because Robolectric shows no
     * popup that could be tapped.
     */
    private static void chooseFromRowMenu(RecyclerView list, int row, int itemId) {
        list.getChildAt(row).findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is looked up by id, so the test holds however the menu orders its entries.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void bookmarkCanBeRenamedAndDeleted() {
        openPage("https://example.org/recipes").addBookmark();
        BookmarkActivity activity = openBookmarks();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        chooseFromRowMenu(list, 0, R.id.edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Cooking");
        // The positive button saves the typed name, which the store and the row both show after
        // the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cooking", new BookmarkStore().getAll().get(0).getTitle());
        assertEquals("Cooking", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // The same row is used for the delete, now holding the renamed bookmark.
        chooseFromRowMenu(list, 0, R.id.delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new BookmarkStore().getAll().size());
        // With no bookmarks left the list must show its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
