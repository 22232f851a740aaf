package com.renrator.cast.xcast.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdBlockHolder;
import unnamed.DefaultPrefs;
import unnamed.PopupBlockHolder;

/**
 * The browser's Blocker dialog switches the ad blocker and the pop-up blocker, and the choice is
 * kept; and the package's other views as a layout builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockerDialogTest {

    @Test
    public void switchesTurnTheAdAndPopUpBlockersOnAndOff() {
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class).setup().get();
        // The holders are process-wide; the dialog starts from whatever they hold.
        boolean adBlock = AdBlockHolder.getInstance().isEnabled();
        boolean popBlock = PopupBlockHolder.getInstance().isEnabled();

        // Opens the dialog from the browser's menu, the way the user does.
        shadowOf(browser).clickMenuItem(R.id.blocker);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Switch adSwitch = (Switch) dialog.findViewById(R.id.ad_block_switch);
        Switch popSwitch = (Switch) dialog.findViewById(R.id.pop_block_switch);
        // Before any click, the switches show the holders' current state.
        assertEquals(adBlock, adSwitch.isChecked());
        assertEquals(popBlock, popSwitch.isChecked());

        try {
            adSwitch.performClick();
            popSwitch.performClick();

            assertEquals(!adBlock, AdBlockHolder.getInstance().isEnabled());
            assertEquals(!popBlock, PopupBlockHolder.getInstance().isEnabled());
            // The choices are also saved under these keys. The old value is passed as the default,
            // so a save that never happened fails the check.
            assertEquals(!adBlock, DefaultPrefs.loadBoolean("ad_block_enabled", adBlock));
            assertEquals(!popBlock, DefaultPrefs.loadBoolean("fjdfdlf", popBlock));
        } finally {
            // The holders outlive this test's app: the tests after it start from the old values.
            AdBlockHolder.getInstance().setEnabled(adBlock);
            PopupBlockHolder.getInstance().setEnabled(popBlock);
        }
    }

    @Test
    public void anUnderlinedFieldTakesItsLineWidthAsADimension() {
        // As a layout would set it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.underline_width, "3dp").build();
        // Passes if the view builds without throwing when underline_width is given as a dimension.
        new UnderLineEditText(RuntimeEnvironment.getApplication(), attrs);
    }
}
