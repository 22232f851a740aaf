/*
 * Common contract for popups: supply content with setContentView, then show or dismiss, with
 * listener types for shown and dismissed events.
 */
package com.renrator.cast.xcast.view;

import android.view.View;

public interface Popup {
    interface PopupDismissListener {
        void onPopupDismissed(Popup popup);
    }

    interface PopupShowListener {
        void onPopupShown(Popup popup);
    }

    void show();
    boolean isShowing();
    void dismiss();
    void setContentView(View view);
    void setOnDismissListener(PopupDismissListener listener);
}
