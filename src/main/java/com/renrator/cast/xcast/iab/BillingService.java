package com.renrator.cast.xcast.iab;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingStore;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

import unnamed.PurchaseChecker;

/**
 * The app's bound billing service: it asks the app store to sell or restore the products, keeps
 * the purchase flags that PurchaseChecker reads, and tells the bound screens. The store's answers
 * come in through anjlab's IBillingHandler.
 */
public class BillingService extends Service implements BillingProcessor.IBillingHandler {

    /**
     * What a bound screen hears: MainActivity is the handler, PremiumActivity the caller of a
     * purchase or restore.
     */
    public interface BillingHandler {
        void onBillingError(int code, Throwable error);

        void onPurchaseCompleted(String productId, TransactionDetails details);

        void onBillingInitialized();

        void onAdStatusChanged(String status);
    }

    private BillingHandler handler;
    /**
     * Set only for the span of purchase() or restorePurchases(), so store answers in that span
     * also reach the screen that asked.
     */
    private BillingHandler caller;

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingServiceBinder(this);
    }

    /**
     * Sets the screen that hears every answer (MainActivity), and connects to the store.
     */
    public void setBillingHandler(BillingHandler handler) {
        this.handler = handler;
        // A null handler only clears it; no connection to the store is made.
        if (handler != null) {
            InAppBillingStore.connect(this);
        }
    }

    /**
     * Asks the store to sell a product; the store answers before this returns, to the handler and
     * to the caller.
     */
    public void purchase(String productId, BillingHandler caller) {
        // The caller is set before the store call because its answers arrive before the call
        // returns; clearing it afterwards leaves later answers to the handler only.
        this.caller = caller;
        InAppBillingStore.purchase(getPackageName(), productId, this);
        this.caller = null;
    }

    /**
     * Sets the flags of what the store says the account owns.
     */
    public void restorePurchases(BillingHandler caller) {
        this.caller = caller;
        InAppBillingStore.loadOwnedPurchases(this);
        this.caller = null;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only a record in the purchased state sets a flag; a cancelled or refunded one changes
        // nothing.
        if (outcomeOf(details) != PurchaseState.PurchasedSuccessfully) {
            return;
        }
        PurchaseChecker.setPurchased(details.productId);
        for (BillingHandler target : targets()) {
            target.onPurchaseCompleted(details.productId, details);
            target.onAdStatusChanged(PurchaseState.PurchasedSuccessfully.name());
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Screens hear of a restore only when at least one owned record is in the purchased state.
        boolean restored = false;
        for (TransactionDetails details : InAppBillingStore.getOwnedPurchases()) {
            if (outcomeOf(details) == PurchaseState.PurchasedSuccessfully) {
                PurchaseChecker.setPurchased(details.productId);
                restored = true;
            }
        }
        if (!restored) {
            return;
        }
        for (BillingHandler target : targets()) {
            target.onAdStatusChanged(PurchaseState.PurchasedSuccessfully.name());
        }
    }

    @Override
    public void onBillingError(int code, Throwable error) {
        for (BillingHandler target : targets()) {
            target.onBillingError(code, error);
        }
    }

    @Override
    public void onBillingInitialized() {
        for (BillingHandler target : targets()) {
            target.onBillingInitialized();
        }
    }

    /**
     * The state the store's purchase record carries, as the app's PurchaseState.
     */
    private static PurchaseState outcomeOf(TransactionDetails details) {
        // The store's state and PurchaseState must share constant names; valueOf throws
        // IllegalArgumentException for a name PurchaseState lacks.
        return PurchaseState.valueOf(details.purchaseInfo.purchaseData.purchaseState.name());
    }

    private List<BillingHandler> targets() {
        List<BillingHandler> targets = new ArrayList<>();
        if (handler != null) {
            targets.add(handler);
        }
        // A screen that is both handler and caller is told once, not twice.
        if (caller != null && caller != handler) {
            targets.add(caller);
        }
        return targets;
    }
}
