/*
 * Full-screen screen that shows the ad FunnyAdManager supplies inside funny_ad_container,
 * optionally in a dark style read from the blackStyle extra. It finishes at once when no ad is
 * available, closes its ad on destroy and then asks the manager to preload the next one while
 * AdSwitch is enabled.
 */
package com.renrator.cast.xcast.ad;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrator.cast.xcast.R;

public class FunnyAdActivity extends AppCompatActivity {
    private FunnyNativeAd funnyAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView and again in onResume, since the system can clear the
        // full-screen state while the activity is in the background.
        hideSystemUi();
        setContentView(R.layout.funny_ad_activity);

        final Intent intent = getIntent();
        boolean blackStyle = false;
        if (intent != null) {
            blackStyle = intent.getBooleanExtra("blackStyle", false);
        }

        funnyAd = FunnyAdManager.getInstance().getOrCreateAd();
        // With funnyAd left null, onDestroy skips close() but still preloads the next ad.
        if (funnyAd == null) {
            finish();
            return;
        }
        funnyAd.show(FunnyAdActivity.this, (FrameLayout) findViewById(R.id.funny_ad_container), blackStyle);
        applyStyle(blackStyle);
    }

    private void applyStyle(boolean blackStyle) {
        View shadow = findViewById(R.id.effects_view);
        if (blackStyle) {
            if (shadow != null) {
                // Black at alpha 0xD8, which is 216 of 255, or about 85% opaque.
                shadow.setBackgroundColor(0xD8000000);
            }
            View btnClose = findViewById(R.id.close_button);
            if (btnClose instanceof ImageView) {
                ((ImageView) btnClose).setImageResource(R.drawable.close);
            }
        }
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (funnyAd != null) {
            funnyAd.close();
        }

        // preload next ad
        if (AdSwitch.getInstance().isEnabled()) {
            FunnyAdManager.getInstance().loadAd();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen only when the ad's close() reports true; otherwise the key
            // falls through to the default handling.
            if (funnyAd != null && funnyAd.close()) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
