/*
 * Detects whether the soft keyboard is open. On every global layout pass it compares a view's
 * visible window frame with its root view's height, and it reports each change once to a listener.
 * attachToView installs the layout listener and keeps it so that detachFromView can remove the
 * same instance; attaching again replaces the stored reference. The fragment and activity variants
 * only choose which view to watch.
 */
package com.renrator.cast.xcast.view;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import unnamed.DisplayUtils;

public class KeyboardVisibilityDetector {
    private KeyboardVisibilityListener listener;
    boolean keyboardVisible = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public void attachToFragment(Fragment fragment) {
        // Call this once the fragment has created its view, because attachToView dereferences the
        // view it is given.
        View contentView = fragment.getView();
        attachToView(contentView);
    }

    public void attachToActivity(Activity activity) {
        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        attachToView(contentView);
    }

    public KeyboardVisibilityDetector attachToView(final View contentView) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect bounds = new Rect();
                contentView.getWindowVisibleDisplayFrame(bounds);
                int visibleHeight = bounds.bottom - bounds.top;
                int realHeight = contentView.getRootView().getHeight();
                int heightDiff = realHeight - visibleHeight;
                // A height gap larger than the status bar plus 100 counts as an open keyboard. For
                // example, with a root height of 1920 and a frame from 72 to 1100, the gap is 892,
                // which is over 172 with a 72 status bar, so the keyboard is visible. A frame from
                // 72 to 1920 gives a gap of 72, so it is hidden.
                boolean keyboardNowVisible = heightDiff > DisplayUtils.getStatusBarHeight(contentView.getContext()) + 100;

                if (keyboardNowVisible) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        if (listener != null) {
                            listener.onKeyboardVisibilityChanged(true);
                        }
                    }
                } else {
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        if (listener != null) {
                            listener.onKeyboardVisibilityChanged(false);
                        }
                    }
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return this;
    }

    public void detachFromView(View contentView) {
        // Does nothing if the detector was never attached or the view is gone.
        if (layoutListener == null) {
            return;
        } else if (contentView == null) {
            return;
        }

        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void detachFromFragment(Fragment fragment) {
        View contentView = fragment.getView();
        detachFromView(contentView);
    }

    public KeyboardVisibilityDetector setKeyboardListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
        return this;
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}
