// Stand-in for the Audience Network ad SDK: an error reported to an ad listener.
package com.facebook.ads;

/**
 * Error passed to {@link AdListener#onError}.
 */
public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
