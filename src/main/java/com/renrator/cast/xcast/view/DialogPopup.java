/*
 * Wraps an AlertDialog behind the Popup interface. setContentView builds the dialog around the
 * given view and must come before show, which otherwise does nothing. Both show and dismiss are
 * skipped when the context is not an Activity, or is one that is finishing or destroyed, so no
 * window work happens on a dead Activity.
 */
package com.renrator.cast.xcast.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogPopup implements Popup {
    private AlertDialog dialog;
    private PopupShowListener showListener;
    private PopupDismissListener dismissListener;
    private Context context;

    public DialogPopup(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() ||
                ((Activity) context).isDestroyed()) {
            return;
        } else if (dialog != null) {
            dialog.show();
            if (showListener != null) {
                showListener.onPopupShown(this);
            }
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() ||
                ((Activity) context).isDestroyed()) {
            return;
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setContentView(View view) {
        // Routing the dismiss listener through the dialog means every dismissal is reported,
        // including a back press or an outside tap, not only calls to dismiss.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onPopupDismissed(DialogPopup.this);
                }
            }
        };

        // Each call builds a fresh dialog and replaces any earlier one held in this field.
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setOnDismissListener(onDismissListener)
                .create();
    }

    @Override
    public void setOnDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }
}
