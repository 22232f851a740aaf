// Stand-in for the MoPub SDK's native ad error code: the type the app's failure callbacks take.
package com.mopub.nativeads;

/**
 * Reason a native ad failed to load. The app names no value, so none is declared.
 */
public enum NativeErrorCode {
}
