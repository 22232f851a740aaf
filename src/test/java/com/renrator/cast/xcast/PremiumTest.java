/*
 * Checks the premium screen and the purchase flags against InAppBillingStore, a billing store that
 * lives for the whole process, with BillingService bound through Robolectric. setUp resets that
 * store and registers the service's binder, so a screen that binds BillingService gets this
 * instance. Each test builds MainActivity and/or PremiumActivity, optionally scripts the store's
 * answer with answerNextPurchase, clicks a row's action button, and runs the main looper so
 * callbacks land. It then reads PurchaseChecker flags, row buttons and drawer items. The row
 * helpers force a layout pass before each lookup, so every read sees the current binding.
 */
package com.renrator.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.PurchaseState;
import com.renrator.cast.xcast.iab.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PurchaseChecker;

/**
 * The premium page as the drawer opens it, buying and restoring through the app's BillingService
 * with the store stand-in, and the flags and gates the purchases set.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Reset in setUp for every test; supplies strings and the default shared preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store stand-in is process-wide: each test starts with the unpaid store.
        InAppBillingStore.reset();
        // Android hands the screens that bind the app's BillingService its binder.
        Intent intent = new Intent(app, BillingService.class);
        // setupService runs the service's creation, so onBind returns the binder a bound screen
        // receives; registering it against the intent and component makes bindService deliver it.
        BillingService service = Robolectric.setupService(BillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BillingService.class), service.onBind(intent));
    }

    @Test
    public void unpaidUserSeesEveryProductNotOwnedAndGetsAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper, such as billing callbacks, before the drawer and
        // flags are read.
        idle();
        Menu drawer = drawer(main);
        assertNotNull(drawer.findItem(R.id.remove_ad));
        assertNotNull(drawer.findItem(R.id.cutter));
        assertTrue(PurchaseChecker.shouldShowAds());

        // Acts as a tap on the drawer item; the shadow records the started intent instead of
        // launching it, so the next line reads it and the screen is built from it.
        drawer.performIdentifierAction(R.id.remove_ad, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), opened.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, opened).setup().get();
        idle();

        // Expected prices by row position 0 to 3; position 4 is the restore row.
        String[] prices = {"US$4.99", "US$3.99", "US$2.49", "US$2.49"};
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], text(premium, i, R.id.price));
            assertTrue(action(premium, i).isEnabled());
            // A product not owned must show neither a disabled button nor the "unlocked" label.
            assertFalse(app.getString(R.string.unlocked).equals(action(premium, i).getText().toString()));
        }

        // The store stand-in takes no payment.
        action(premium, 0).performClick();
        idle();
        // With no answer scripted the click leaves the button, the ad flag and the drawer item as
        // they were.
        assertTrue(action(premium, 0).isEnabled());
        assertTrue(PurchaseChecker.shouldShowAds());
        assertNotNull(drawer(main).findItem(R.id.remove_ad));
    }

    @Test
    public void purchaseReportedByTheStoreSetsItsFlagAndLiftsTheGate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is kept alive so the test can check that it reacts to a purchase made on
        // the premium screen.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();

        // The answer is scripted before the click that triggers the purchase; here it is a
        // successful purchase of the product in row 0.
        InAppBillingStore.answerNextPurchase(Constants.BILLING_RESPONSE_RESULT_OK, PurchaseState.PurchasedSuccessfully);
        action(premium, 0).performClick();
        idle();

        assertTrue(PurchaseChecker.isAdRemoved());
        assertFalse(PurchaseChecker.shouldShowAds());
        // Buying row 0 also satisfies isPremiumOrBookmarks, not just the ad flag.
        assertTrue(PurchaseChecker.isPremiumOrBookmarks());
        assertEquals(app.getString(R.string.unlocked), action(premium, 0).getText().toString());
        assertFalse(action(premium, 0).isEnabled());
        // Only the bought row is locked; row 1 stays purchasable.
        assertTrue(action(premium, 1).isEnabled());
        // The main screen hears it: its drawer loses "Remove ads" and the promotions.
        assertNull(drawer(main).findItem(R.id.remove_ad));
        assertNull(drawer(main).findItem(R.id.cutter));
    }

    @Test
    public void failedOrCancelledPurchaseChangesNothing() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();

        // The user cancels in the store, or the store reports a record that is not purchased.
        InAppBillingStore.answerNextPurchase(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        // One scripted answer per click: first a user cancel with no purchase state, then an OK
        // response whose record is in the Canceled state.
        action(premium, 2).performClick();
        InAppBillingStore.answerNextPurchase(Constants.BILLING_RESPONSE_RESULT_OK, PurchaseState.Canceled);
        action(premium, 2).performClick();
        idle();

        // Neither answer may set a flag; the ads gate stays on and row 2 stays clickable.
        assertFalse(PurchaseChecker.isBookmarksUnlocked());
        assertFalse(PurchaseChecker.isPremiumOrBookmarks());
        assertTrue(PurchaseChecker.shouldShowAds());
        assertFalse(PurchaseChecker.isRecentUnlocked());
        assertTrue(action(premium, 2).isEnabled());
    }

    @Test
    public void restoreBringsBackWhatTheStoreRecorded() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        InAppBillingStore.answerNextPurchase(Constants.BILLING_RESPONSE_RESULT_OK, PurchaseState.PurchasedSuccessfully);
        action(premium, 3).performClick();
        // The app's data is wiped (a new install); the store keeps the purchase.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A new screen over the cleared preferences shows row 3 as not owned again, which the next
        // two assertions confirm.
        premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        assertFalse(PurchaseChecker.isRecentUnlocked());
        assertTrue(action(premium, 3).isEnabled());

        // Row 4 holds the restore button; idle lets the restored purchases reach the flags.
        row(premium, 4).findViewById(R.id.restore).performClick();
        idle();

        assertTrue(PurchaseChecker.isRecentUnlocked());
        // Restore sets only the flag of the product the store recorded, not the ad-removal flag.
        assertFalse(PurchaseChecker.isAdRemoved());
        assertEquals(app.getString(R.string.unlocked), action(premium, 3).getText().toString());
    }

    /**
     * Reads the menu fresh on each call, so items removed after a purchase show up as missing.
     */
    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static View row(PremiumActivity premium, int position) {
        // Each call relays out the list, so a row read after a purchase shows its new binding.
        RecyclerView list = (RecyclerView) premium.findViewById(R.id.recyclerView);
        // A layout pass tall enough for all rows; it also rebinds the rows after a change.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // With a 1000 by 3000 pixel frame, the five rows (positions 0 to 4) all get view holders.
        list.layout(0, 0, 1000, 3000);
        // Returns null for a position with no laid-out view, which the assertion reports with the
        // row number.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    private static Button action(PremiumActivity premium, int position) {
        return (Button) row(premium, position).findViewById(R.id.action);
    }

    private static String text(PremiumActivity premium, int position, int id) {
        return ((TextView) row(premium, position).findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
