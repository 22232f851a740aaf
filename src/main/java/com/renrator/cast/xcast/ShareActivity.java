package com.renrator.cast.xcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrator.cast.xcast.intent.IntentParser;

/**
 * Receives what another app shares or opens with this one, and hands it to the main screen as
 * "extra_ref_or_stream"; the main screen casts it, asking for a device first when none is
 * connected. A share with no URI is dropped.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentParser.Results results = new IntentParser(getIntent()).parse();
        if (results != null && results.getUri() != null) {
            // The URI rides along as data with the read grant, so a content:// file stays readable
            // for the main screen after this screen is gone.
            startActivity(new Intent(this, MainActivity.class).setData(results.getUri())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra("extra_ref_or_stream", results));
        }
        finish();
    }
}
