/*
 * Lists the saved bookmarks from BookmarkStore, opens the browser with the tapped bookmark's URL,
 * and shows the empty view when the list has no rows. When PurchaseChecker allows ads, the screen
 * takes a ready ad view from the shared VideoFolderAdManager2 and gives it to the adapter as an
 * extra row. If no ad is ready, the screen stays registered as a listener and onLoaded inserts the
 * ad later. onDestroy ends that registration and detaches the ad view from its parent.
 */
package com.renrator.cast.xcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.mopub.common.util.Views;
import com.renrator.cast.xcast.ad.AdCallback;
import com.renrator.cast.xcast.ad.VideoFolderAd2;
import com.renrator.cast.xcast.ad.VideoFolderAdManager2;

import unnamed.BookmarkAdapter;
import unnamed.BookmarkStore;
import unnamed.ClickableListAdapter;
import unnamed.PurchaseChecker;

/**
 * Bookmarks screen: lists the saved pages (newest first); a tap opens the page in the browser,
 * each row's menu renames or deletes it (BookmarkAdapter). Same frame as HistoryActivity.
 */
public class BookmarkActivity extends BaseActivity implements ClickableListAdapter.ItemClickListener,
        AdCallback<VideoFolderAd2> {
    private BookmarkAdapter bookmarkAdapter;
    private View emptyView;
    /**
     * Kept so that click positions can be shifted past the ad row, and so that the view can be
     * detached when the screen is destroyed.
     */
    private View adView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BookmarkActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bookmarks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.bookmarks);

        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        bookmarkAdapter = new BookmarkAdapter(this);
        // The store is read once, when the screen is created.
        bookmarkAdapter.setItems(new BookmarkStore().getAll());
        bookmarkAdapter.setItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(bookmarkAdapter);
        emptyView = findViewById(R.id.empty_view);
        // This screen hides the get-more control of the shared layout.
        findViewById(R.id.get_more).setVisibility(View.GONE);
        updateEmptyState();

        loadAd();
    }

    private void loadAd() {
        if (PurchaseChecker.shouldShowAds()) {
            // The listener is added before asking for a ready ad, so an ad that finishes loading
            // after this check still reaches onLoaded.
            VideoFolderAdManager2.getInstance().addListener(this);
            VideoFolderAd2 ad = VideoFolderAdManager2.getInstance().getAvailableAd();
            if (ad == null) {
                return;
            }
            replaceAdView(ad.getAdView());
            // Once its view is placed, the ad is passed to discardAd. onLoaded does the same.
            VideoFolderAdManager2.getInstance().discardAd(ad);
        }
    }

    private void replaceAdView(View view) {
        adView = view;
        // A View can have only one parent, so it is detached first. Adding it to a new row while
        // it still has a parent would throw.
        Views.removeFromParent(view);
        bookmarkAdapter.setAdView(view);
        // The whole list is refreshed, because adding or replacing the ad row shifts every later
        // position.
        bookmarkAdapter.notifyDataSetChanged();
    }

    private void updateEmptyState() {
        // A null item list also counts as empty.
        boolean empty = bookmarkAdapter.getItems() == null || bookmarkAdapter.getItems().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by BookmarkAdapter after a row was deleted.
     */
    public void onBookmarkDeleted() {
        updateEmptyState();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The ad row sits at position 1, so later rows are one past their list index.
        if (adView != null && position == 1) {
            return;
        }
        // Example with an ad: position 0 gives item 0, position 1 is the ad and returns above, and
        // position 3 gives item 2. Without an ad, the position is used as it is.
        Object item = bookmarkAdapter.getItem(adView != null && position > 1 ? position - 1 : position);
        if (!(item instanceof BookmarkStore.Bookmark)) {
            return;
        }
        BookmarkStore.Bookmark bookmark = (BookmarkStore.Bookmark) item;
        startActivity(new Intent(this, WebBrowser.class).putExtra("extra_url", "" + bookmark.getUrl()));
        // The bookmarks screen closes once the browser has been started.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaded(VideoFolderAd2 ad) {
        // The ad can finish loading after the user has left the screen. The views are not touched
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        replaceAdView(ad == null ? null : ad.getAdView());
        VideoFolderAdManager2.getInstance().discardAd(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in loadAd, so the manager no longer calls back into this
        // destroyed activity.
        VideoFolderAdManager2.getInstance().removeListener(this);
        Views.removeFromParent(adView);
    }
}
