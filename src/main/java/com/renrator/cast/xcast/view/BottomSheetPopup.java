/*
 * Shows a view as a bottom sheet over a dimmed backdrop by adding itself to the hosting Activity's
 * decor view. Call setContentView before show, because show slides in the first child, which is
 * pinned to the bottom at popupHeight. A tap on the backdrop dismisses the popup: it removes
 * itself from its parent and notifies the dismiss listener.
 */
package com.renrator.cast.xcast.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class BottomSheetPopup extends FrameLayout implements View.OnClickListener, Popup {
    private PopupDismissListener dismissListener;
    private PopupShowListener showListener;
    private int bottomMargin;
    private int popupHeight;

    @Override
    public void setOnDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnShowListener(PopupShowListener listener) {
        showListener = listener;
    }

    public BottomSheetPopup(Context context, int popupHeight, int bottomMargin) {
        super(context);
        this.bottomMargin = bottomMargin;
        this.popupHeight = popupHeight;

        // Black at alpha 120 of 255 dims whatever lies under the popup.
        setBackground(new ColorDrawable(Color.argb(120, 0, 0, 0)));
        setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        // A clickable content view consumes its own taps, so only backdrop taps reach onClick and
        // dismiss the popup.
        view.setClickable(true);
        view.setLongClickable(true);
        view.setBackgroundColor(Color.WHITE);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        params.height = popupHeight;
        addView(view, params);
    }

    private View getContentView() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        } else {
            return null;
        }
    }

    @Override
    public void show() {
        Context context = getContext();
        // Without an Activity there is no window to attach to, so show does nothing and no
        // listener is called.
        if (!(context instanceof Activity)) {
            return;
        }

        View rootView = ((Activity) context).getWindow().getDecorView();
        if (rootView == null) {
            return;
        }

        // The overlay stops bottomMargin pixels short of the screen height and leaves that strip
        // uncovered; for example, 1920 minus a 144-pixel margin gives 1776.
        int height = getResources().getDisplayMetrics().heightPixels - bottomMargin;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        ((FrameLayout) rootView).addView(this, params);

        animateIn();
        if (showListener != null) {
            showListener.onPopupShown(this);
        }
    }

    private void animateIn() {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }

        // The content starts shifted down by its own height and rises to its resting place over
        // 200 ms at constant speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", popupHeight, 0f);
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void dismiss() {
        ViewParent parent = getParent();
        // The listener fires only when the popup was attached, so dismissing a popup that was
        // never shown is silent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            if (dismissListener != null) {
                dismissListener.onPopupDismissed(this);
            }
        }
    }

    @Override
    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
