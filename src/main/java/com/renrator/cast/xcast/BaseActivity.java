package com.renrator.cast.xcast;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's toolbar screens (MainActivity, ControlActivity, HistoryActivity).
 */
public abstract class BaseActivity extends AppCompatActivity {
}
