// Stand-in for the app store's in-app billing (the store app that sells the products and keeps
// the account's purchases): the store is not rebuilt. It takes no payment, so it answers "unpaid":
// every purchase request fails with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and the account
// owns nothing. Only a test can give it another answer, through answerNextPurchase(); nothing in
// the app calls that method.
package com.android.vending.billing;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store's billing, reporting to an anjlab IBillingHandler at once on the caller's thread.
 */
public final class InAppBillingStore {

    private static int nextResponse = Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    private static PurchaseState nextState;

    /** Purchase records (JSON, as the store sends them) of the account, by product id. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private InAppBillingStore() {
    }

    /**
     * The stand-in store is always there, so it reports ready at once.
     */
    public static void connect(BillingProcessor.IBillingHandler handler) {
        handler.onBillingInitialized();
    }

    /**
     * Asks the store to sell a product. Without an answer set by a test it fails as "billing
     * unavailable"; each test answer is used for one request only.
     */
    public static void purchase(String packageName, String productId, BillingProcessor.IBillingHandler handler) {
        int response = nextResponse;
        PurchaseState state = nextState;
        nextResponse = Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        nextState = null;
        if (response != Constants.BILLING_RESPONSE_RESULT_OK) {
            handler.onBillingError(response, null);
            return;
        }
        String record = purchaseRecord(packageName, productId, state);
        if (state == PurchaseState.PurchasedSuccessfully) {
            owned.put(productId, record);
        }
        handler.onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(record, "")));
    }

    /**
     * Reloads the account's purchases; the handler then reads them with getOwnedPurchases().
     */
    public static void loadOwnedPurchases(BillingProcessor.IBillingHandler handler) {
        handler.onPurchaseHistoryRestored();
    }

    public static List<TransactionDetails> getOwnedPurchases() {
        List<TransactionDetails> list = new ArrayList<>();
        for (String record : owned.values()) {
            list.add(new TransactionDetails(new PurchaseInfo(record, "")));
        }
        return list;
    }

    /**
     * For tests only: how the store answers the next purchase request, a response code
     * (Constants.BILLING_RESPONSE_RESULT_*) and, with RESULT_OK, the state of its purchase record.
     */
    public static void answerNextPurchase(int responseCode, PurchaseState state) {
        nextResponse = responseCode;
        nextState = state;
    }

    /**
     * For tests only: back to the unpaid store, with no answer set and nothing owned.
     */
    public static void reset() {
        nextResponse = Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        nextState = null;
        owned.clear();
    }

    private static String purchaseRecord(String packageName, String productId, PurchaseState state) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state == null ? PurchaseState.Canceled.ordinal() : state.ordinal());
            json.put("purchaseToken", UUID.randomUUID().toString());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
