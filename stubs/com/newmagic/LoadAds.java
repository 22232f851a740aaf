// Stand-in for an ad bootstrap SDK: the start-up call screens make before their layout is set;
// no ad service is rebuilt, so it loads and shows nothing.
package com.newmagic;

import android.app.Activity;

/**
 * Ad start-up for a screen. It takes no listener and places no view, so there is nothing to
 * report or show.
 */
public class LoadAds {

    public void Build(Activity activity) {
    }
}
