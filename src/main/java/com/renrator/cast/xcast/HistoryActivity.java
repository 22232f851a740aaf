/*
 * Lists up to 50 browsing-history entries from HistoryStore in a RecyclerView, with an optional ad
 * header supplied by VideoFolderAdManager2 when PurchaseChecker allows ads. An ad view comes
 * either at once from getAvailableAd or later through onLoaded, and each ad is handed back with
 * discardAd once its view has been taken. adView follows the current header so onItemClick can map
 * rows to entries. Tapping an entry opens PremiumActivity for users who are neither premium nor
 * bookmark holders; otherwise it opens WebBrowser on the entry's URL and finishes.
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

import com.renrator.cast.xcast.ad.VideoFolderAd2;
import com.renrator.cast.xcast.ad.VideoFolderAdManager2;
import com.renrator.cast.xcast.ad.AdCallback;
import com.mopub.common.util.Views;
import com.newmagic.LoadAds;

import unnamed.ClickableListAdapter;
import unnamed.HistoryAdapter;
import unnamed.HistoryItem;
import unnamed.HistoryStore;
import unnamed.PurchaseChecker;

public class HistoryActivity extends BaseActivity implements ClickableListAdapter.ItemClickListener, View.OnClickListener,
        AdCallback<VideoFolderAd2> {
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    private View loadMoreView;
    private View emptyView;
    /**
     * Non-null only while an ad header is set. onItemClick reads it to shift row indexes, and
     * onDestroy detaches it from its parent.
     */
    private View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadAds().Build(this);
        setContentView(R.layout.activity_history_bookmarks);
        setupToolbar();

        setupRecyclerView();
        // Must follow setupRecyclerView, because replaceAdView does nothing while historyAdapter
        // is null.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. With ads, expired ones are released; without ads, for example
        // after a purchase, the header is removed.
        if(PurchaseChecker.shouldShowAds()){
            VideoFolderAdManager2.getInstance().releaseExpired();
        } else {
            replaceAdView(null);
        }
    }

    private void loadAd(){
        if(PurchaseChecker.shouldShowAds()){
            // The listener is added before asking for an ad, so a later load still reaches
            // onLoaded when none is available now. onDestroy removes it.
            VideoFolderAdManager2.getInstance().addListener(this);
            VideoFolderAd2 ad = VideoFolderAdManager2.getInstance().getAvailableAd();
            if(ad == null){
                return;
            }
            adView = ad.getAdView();
            replaceAdView(ad.getAdView());
            VideoFolderAdManager2.getInstance().discardAd(ad);
        }
    }

    private void replaceAdView(View bannerView){
        if(historyAdapter != null){
            // The view is detached from any previous parent first, since a view can only have one
            // parent. adView follows the shown header, since onItemClick maps rows by it.
            Views.removeFromParent(bannerView);
            adView = bannerView;
            historyAdapter.setHeaderView(bannerView);
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.history);
    }

    private void setupRecyclerView(){
        historyList = (RecyclerView) findViewById(R.id.recyclerView);
        historyAdapter = new HistoryAdapter(this);
        // The history is read once here, capped at 50 entries, so entries added later appear only
        // when the activity is recreated.
        historyAdapter.setItems(new HistoryStore().listHistory(50));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setItemClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        updateEmptyState();

        loadMoreView = findViewById(R.id.get_more);
        // The get-more view starts hidden, and its click opens PremiumActivity.
        loadMoreView.setVisibility(View.GONE);
        loadMoreView.setOnClickListener(this);
    }

    public void updateEmptyState() {
        // The empty view shows when the adapter or its item list is null or when the list has no
        // entries.
        boolean show = historyAdapter == null || historyAdapter.getItems() == null || historyAdapter.getItems().isEmpty();
        emptyView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the activity and still passes the item on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.get_more){
            startActivity(new Intent(this, PremiumActivity.class));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if(!PurchaseChecker.isPremiumOrBookmarks()){
            startActivity(new Intent(this, PremiumActivity.class));
            return;
        }
        // Map the list position to an item index as HistoryAdapter lays the rows out: row 0 is the
        // clear-all header and, when present, row 2 is the ad header, which opens no entry.
        HistoryItem item = (HistoryItem) historyAdapter.getItem(adView == null || position < 2 ? position - 1 : position == 2 ? -1 : position - 2);
        if(item == null){
            return;
        }
        startActivity(new Intent(this, WebBrowser.class)
                .putExtra("extra_url", ""+item.getUrl()));
        finish();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoFolderAdManager2.getInstance().removeListener(this);
        Views.removeFromParent(adView);
    }

    @Override
    public void onLoaded(VideoFolderAd2 videoFolderAd) {
        // Loads that arrive after the activity is finishing or destroyed are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A null ad clears the header through replaceAdView.
        adView = videoFolderAd == null?null:videoFolderAd.getAdView();

        replaceAdView(adView);
        VideoFolderAdManager2.getInstance().discardAd(videoFolderAd);
    }
}
