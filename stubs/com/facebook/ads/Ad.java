// Stand-in for the Audience Network ad SDK: the common type of its ads, handed to listeners.
package com.facebook.ads;

/**
 * An ad of the SDK.
 */
public interface Ad {
}
