package com.renrator.cast.xcast;

import android.os.Bundle;

/**
 * Shown instead of the browser when the device has no working system WebView.
 */
public class NoWebViewActivity extends BaseActivity {

    /**
     * Only inflates a fixed layout; there is no state to save or restore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_webview);
    }
}
