/*
 * Callback that receives an ad unit once it has finished loading.
 */
package com.renrator.cast.xcast.ad;

public interface AdCallback<T extends AdUnit>
{
    void onLoaded(T ad);
}
