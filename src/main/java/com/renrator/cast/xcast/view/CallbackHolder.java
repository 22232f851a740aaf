/*
 * Declares only a nested listener for a confirm or cancel outcome.
 */
package com.renrator.cast.xcast.view;

public class CallbackHolder {

    public interface StateListener{
        void onConfirm();
        void onCancel();
    }

}
