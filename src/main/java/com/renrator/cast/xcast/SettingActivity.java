/*
 * Shows two settings as rows with their current values and edits each through a single-choice
 * dialog. Each dialog stores the choice in InstaPrefs, then calls showValues so the row text
 * changes at once. The language dialog also calls MyApplication.updateLocale after storing. The
 * forward interval is stored under "forward_interval" as a plain number of seconds, and the static
 * getter reads it back through the application context, so code without an activity can call it.
 */
package com.renrator.cast.xcast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import unnamed.AppConstants;
import unnamed.InstaPrefs;

/**
 * Settings: the UI language (InstaPrefs, applied through MyApplication.updateLocale) and the
 * forward/rewind step that the players read through getForwardInterval().
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** Seek steps offered, in seconds. */
    private static final int[] FORWARD_INTERVALS = {5, 10, 15, 30, 60};
    /**
     * Returned while nothing has been stored; it is also one of FORWARD_INTERVALS, so the dialog
     * can start with it checked.
     */
    private static final int DEFAULT_FORWARD_INTERVAL = 15;

    /**
     * Value labels on the two rows; showValues rewrites both after every change.
     */
    private TextView languageValue;
    private TextView forwardIntervalValue;

    /**
     * The forward/rewind step in seconds.
     */
    public static int getForwardInterval() {
        // Returns whatever was last stored under the key; chooseForwardInterval writes only
        // entries of FORWARD_INTERVALS there.
        return InstaPrefs.getPrefs(MyApplication.getAppContext()).getInt("forward_interval", DEFAULT_FORWARD_INTERVAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow set here arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.setting);

        languageValue = (TextView) findViewById(R.id.language_value);
        forwardIntervalValue = (TextView) findViewById(R.id.forward_interval_value);
        findViewById(R.id.language).setOnClickListener(this);
        findViewById(R.id.forward_interval).setOnClickListener(this);
        // Must come after the findViewById calls above, since showValues writes into both label
        // fields.
        showValues();
    }

    private void showValues() {
        int language = InstaPrefs.getLanguage(this);
        // An index outside LANGUAGE_NAMES, such as -1 or one past the end, shows an empty label
        // instead of throwing ArrayIndexOutOfBoundsException.
        languageValue.setText(language >= 0 && language < AppConstants.LANGUAGE_NAMES.length ? AppConstants.LANGUAGE_NAMES[language] : "");
        // With nothing stored, 15 is formatted into R.string.seconds.
        forwardIntervalValue.setText(getString(R.string.seconds, getForwardInterval()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.language) {
            chooseLanguage();
        } else if (v.getId() == R.id.forward_interval) {
            chooseForwardInterval();
        }
    }

    private void chooseLanguage() {
        new AlertDialog.Builder(this).setTitle(R.string.language)
                .setSingleChoiceItems(AppConstants.LANGUAGE_NAMES, InstaPrefs.getLanguage(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, and so the index into LANGUAGE_NAMES that
                        // showValues reads back.
                        InstaPrefs.setLanguage(SettingActivity.this, which);
                        MyApplication.getInstance().updateLocale(SettingActivity.this);
                        showValues();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void chooseForwardInterval() {
        String[] labels = new String[FORWARD_INTERVALS.length];
        // Stays -1 when the stored value matches no offered step, and the dialog then opens with
        // no row checked.
        int checked = -1;
        for (int i = 0; i < FORWARD_INTERVALS.length; i++) {
            labels[i] = getString(R.string.seconds, FORWARD_INTERVALS[i]);
            // A stored 30 matches at index 3, so the "30" row starts checked.
            if (FORWARD_INTERVALS[i] == getForwardInterval()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.forward_interval)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The seconds are stored, not the row index: picking row 3 stores 30.
                        InstaPrefs.getPrefs(SettingActivity.this).edit().putInt("forward_interval", FORWARD_INTERVALS[which]).apply();
                        showValues();
                        dialog.dismiss();
                    }
                })
                .show();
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
