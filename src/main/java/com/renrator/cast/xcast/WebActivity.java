/*
 * Loads the bundled help page into a WebView, adding "#" and the anchor when the starting intent
 * carries a non-empty "anchor" extra. The toolbar's up arrow closes the screen.
 */
package com.renrator.cast.xcast;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Help and FAQ screen: shows the app's help page (res/raw/help.html), scrolled to the section the
 * optional "anchor" extra names ("play", "web_play").
 */
public class WebActivity extends BaseActivity {

    static final String HELP_PAGE = "file:///android_res/raw/help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        String anchor = getIntent().getStringExtra("anchor");
        WebView webView = (WebView) findViewById(R.id.webview);
        // Anchor "play" loads HELP_PAGE + "#play"; a null or empty extra loads the page from its
        // top.
        webView.loadUrl(TextUtils.isEmpty(anchor) ? HELP_PAGE : HELP_PAGE + "#" + anchor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
