package com.renrator.cast.xcast.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntentParserTest {

    @Test
    public void sharedLinkAndSharedFileGiveTheirUriAndType() {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://example.org/a.mp4");
        IntentParser.Results link = new IntentParser(text).parse();
        assertEquals(Uri.parse("http://example.org/a.mp4"), link.getUri());
        assertEquals("text/plain", link.getType());

        Intent file = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        file.setClipData(ClipData.newRawUri("", Uri.parse("file:///sdcard/v.mp4")));
        assertEquals(Uri.parse("file:///sdcard/v.mp4"), new IntentParser(file).parse().getUri());
    }

    @Test
    public void shareWithNothingUsableGivesNoResult() {
        assertNull(new IntentParser(new Intent(Intent.ACTION_SEND).setType("text/plain")).parse());
        assertNull(new IntentParser(new Intent(Intent.ACTION_SEND).setType("video/mp4")).parse());
        assertNull(new IntentParser(new Intent(Intent.ACTION_MAIN)).parse());
    }
}
