// Stand-in for the AdMob ad SDK: the request passed to a load; it carries no options.
package com.google.android.gms.ads;

/**
 * A request for an ad, made with {@link Builder}.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
