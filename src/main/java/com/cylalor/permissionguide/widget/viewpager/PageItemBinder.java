/*
 * Page binder contract: createView builds the page root, then bindItem fills it for one item.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.view.View;

public interface PageItemBinder<T> {
    View createView(Context context);

    void bindItem(Context context, int position, T item);
}
