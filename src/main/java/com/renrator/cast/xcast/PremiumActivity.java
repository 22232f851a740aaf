/*
 * Shows the premium products through PremiumAdapter and sends purchases and restores to
 * BillingService. The service is bound in onCreate and unbound in onDestroy. The service reference
 * is set only once the binder arrives, so the purchase and restore methods do nothing before that
 * and after a disconnect. Results come back through the BillingHandler callbacks: a completed
 * purchase or a change of ad status redraws the list, and errors and initialisation are ignored
 * here.
 */
package com.renrator.cast.xcast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.renrator.cast.xcast.iab.BillingService;
import com.renrator.cast.xcast.iab.BillingServiceBinder;

import unnamed.PremiumAdapter;

/**
 * The premium page: lists the products with their prices and owned state (PremiumAdapter) and
 * buys or restores them through the bound BillingService.
 */
public class PremiumActivity extends BaseActivity implements BillingService.BillingHandler {

    private PremiumAdapter adapter;
    /**
     * Null until onServiceConnected, and again after onServiceDisconnected and onDestroy. Every
     * use checks for null.
     */
    private BillingService billingService;
    /**
     * Kept so that the same connection object can be passed to unbindService.
     */
    private ServiceConnection billingConnection;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.get_premium);

        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PremiumAdapter(this);
        list.setAdapter(adapter);
        bindBillingService();
    }

    private void bindBillingService() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Only a BillingServiceBinder yields the service. Any other binder leaves the
                // field null.
                if (iBinder instanceof BillingServiceBinder) {
                    billingService = ((BillingServiceBinder) iBinder).getService();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, BillingService.class), billingConnection, BIND_AUTO_CREATE);
    }

    public void restorePurchases() {
        if (billingService != null) {
            // This activity is passed as the handler that receives the outcome.
            billingService.restorePurchases(this);
        }
    }

    public void purchaseRemoveAd() {
        // Each purchase method passes its own fixed product id to the shared purchase helper
        // below.
        purchase("com.camerasideas.xcast.removead");
    }

    public void purchasePro() {
        purchase("com.renrator.xcast.pro");
    }

    public void purchaseBookmarksHistory() {
        purchase("com.renrator.xcast.bookmarks_history");
    }

    public void purchaseRecentVideos() {
        purchase("com.renrator.xcast.recent_videos");
    }

    private void purchase(String productId) {
        if (billingService != null) {
            // A tap made before the service is bound is dropped without any feedback.
            billingService.purchase(productId, this);
        }
    }

    @Override
    public void onBillingError(int code, Throwable error) {
    }

    @Override
    public void onPurchaseCompleted(String productId, TransactionDetails details) {
        // Redraws the rows so that they show the new owned state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onAdStatusChanged(String status) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the home press as handled here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.detach();
        // The connection is cleared after unbinding so that it cannot be unbound a second time.
        if (billingConnection != null) {
            unbindService(billingConnection);
            billingConnection = null;
        }
        billingService = null;
    }
}
