package unnamed;

import android.content.Context;

/**
 * Opens this app's page in the app store.
 */
public class MarketHelper {

    /**
     * Uses the running app's own package name, so no id needs to be configured.
     */
    public static void openMarketPage(Context context) {
        CursorUtils.openMarket(context, context.getPackageName(), "");
    }
}
