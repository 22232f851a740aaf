/*
 * Supplies a BottomSheetPopup as the popup for WebVideoSheet, 353 dp tall and leaving 48 dp
 * uncovered at the bottom of the screen.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;

import unnamed.DisplayUtils;
import unnamed.WebVideoSheet;

public class BottomSheetPopupProvider extends WebVideoSheet {
    public BottomSheetPopupProvider(Context context) {
        super(context);
    }

    @Override
    protected Popup createDialog() {
        return new BottomSheetPopup(context, DisplayUtils.dpToPx(context, 353), DisplayUtils.dpToPx(context, 48));
    }
}
