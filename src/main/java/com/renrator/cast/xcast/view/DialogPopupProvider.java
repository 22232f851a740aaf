/*
 * Supplies a DialogPopup, so WebVideoSheet content appears in an AlertDialog rather than a bottom
 * sheet.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;

import unnamed.WebVideoSheet;

public class DialogPopupProvider extends WebVideoSheet {
    public DialogPopupProvider(Context context) {
        super(context);
    }

    @Override
    protected Popup createDialog() {
        return new DialogPopup(context);
    }
}
