package com.renrator.cast.xcast.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The linear layout manager the app's lists use.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Same arguments as LinearLayoutManager; nothing is overridden.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
